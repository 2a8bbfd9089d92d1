package kd.bos.form;

/** Stand-in for the platform's proxy to the client side of a view: control methods run in the browser. */
public interface IClientViewProxy {

	void invokeControlMethod(String key, String methodName, Object... args);
}
