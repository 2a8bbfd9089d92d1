package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

/** Stand-in for the platform's resource manager: there are no translations, so the given text is returned. */
public class ResManager {

	public static LocaleString getLocaleString(String text, String key, String project) {
		return new LocaleString(text);
	}

	public static String loadKDString(String text, String key, String project) {
		return text;
	}

	public static String loadKDString(String text, String key, String project, Object... args) {
		return text;
	}
}
