package kd.bos.dataentity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the platform's type container: new instances, and one shared instance per class name. */
public class TypesContainer {
	private static final Map<String, Object> SINGLETONS = new ConcurrentHashMap<>();

	/** A new instance of the class. */
	public static <T> T createInstance(Class<T> type) {
		try {
			return type.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("class " + type.getName() + " cannot be created", e);
		}
	}

	public static Object getOrRegisterSingletonInstance(String className) {
		return SINGLETONS.computeIfAbsent(className, name -> {
			try {
				return Class.forName(name).newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("class " + name + " cannot be created", e);
			}
		});
	}
}
