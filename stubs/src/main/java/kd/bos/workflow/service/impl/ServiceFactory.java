package kd.bos.workflow.service.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.host.Registry;

/**
 * Stand-in for the workflow service factory: one instance of the class registered as
 * service.&lt;interface's simple name&gt; in the registration files.
 */
public class ServiceFactory {
	private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

	public static synchronized <T> T getService(Class<T> type) {
		Object service = SERVICES.get(type);
		if (service == null) {
			String key = "service." + type.getSimpleName();
			if (Registry.list(key).isEmpty()) {
				throw new IllegalStateException("no service registered as " + key);
			}
			service = Registry.instances(key, type).get(0);
			SERVICES.put(type, service);
		}
		return type.cast(service);
	}
}
