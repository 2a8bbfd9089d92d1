package kd.bos.service;

/** Stand-in for the platform's service factory: the service registered under the interface's simple name. */
public class ServiceFactory {

	public static <T> T getService(Class<T> type) {
		return kd.bos.workflow.service.impl.ServiceFactory.getService(type);
	}
}
