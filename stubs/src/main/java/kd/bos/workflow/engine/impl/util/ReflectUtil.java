package kd.bos.workflow.engine.impl.util;

/** Stand-in for the engine's reflection helper: a new instance of a class named by its full name. */
public class ReflectUtil {

	public static Object instantiate(String className) {
		try {
			return Class.forName(className).newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("couldn't instantiate class " + className, e);
		}
	}
}
