package kd.bos.instance;

/** Stand-in for the platform's instance: the apps are not deployed apart unless the system property appSplit says so. */
public class Instance {

	public static boolean isAppSplit() {
		return Boolean.getBoolean("appSplit");
	}
}
