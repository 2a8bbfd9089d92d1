package kd.bos.service.lookup;

/** Stand-in for the platform's service lookup: every app is served by the deployment of the same id. */
public class ServiceLookup {

	public static String getServiceAppId(String appId) {
		return appId;
	}
}
