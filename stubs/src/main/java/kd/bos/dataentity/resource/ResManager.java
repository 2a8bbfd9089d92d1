package kd.bos.dataentity.resource;

/** Stand-in for the platform's resource manager: there are no translations, so the given text is returned. */
public class ResManager {

	public static String loadKDString(String text, String key, String project) {
		return text;
	}

	public static String loadKDString(String text, String key, String project, Object... args) {
		return text;
	}
}
