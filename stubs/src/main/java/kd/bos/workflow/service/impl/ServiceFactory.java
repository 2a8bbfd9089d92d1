package kd.bos.workflow.service.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.host.Registry;

/**
 * Stand-in for the workflow service factory: one instance of the class registered as
 * service.&lt;name&gt; (for an interface, its simple name) in the registration files.
 */
public class ServiceFactory {
	private static final Map<String, Object> SERVICES = new HashMap<>();

	public static <T> T getService(Class<T> type) {
		return type.cast(getService(type.getSimpleName()));
	}

	public static synchronized Object getService(String name) {
		Object service = SERVICES.get(name);
		if (service == null) {
			String key = "service." + name;
			if (Registry.list(key).isEmpty()) {
				throw new IllegalStateException("no service registered as " + key);
			}
			service = Registry.instances(key, Object.class).get(0);
			SERVICES.put(name, service);
		}
		return service;
	}
}
