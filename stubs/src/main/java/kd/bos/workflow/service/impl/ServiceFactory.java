package kd.bos.workflow.service.impl;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import kd.bos.host.Registry;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;

/**
 * Stand-in for the workflow service factory: one instance of the class registered as
 * service.&lt;name&gt; (for an interface, its simple name) in the registration files, built with the
 * default engine's configuration when its constructor takes one.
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
			try {
				service = instance(Class.forName(Registry.list(key).get(0)));
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			SERVICES.put(name, service);
		}
		return service;
	}

	private static Object instance(Class<?> impl) throws ReflectiveOperationException {
		for (Constructor<?> constructor : impl.getConstructors()) {
			if (constructor.getParameterCount() == 1
					&& constructor.getParameterTypes()[0] == ProcessEngineConfigurationImpl.class) {
				return constructor.newInstance(ProcessEngines.getDefaultProcessEngine().getProcessEngineConfiguration());
			}
		}
		return impl.newInstance();
	}
}
