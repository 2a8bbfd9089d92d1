package kd.bos.util;

/** Stand-in for the platform's text helpers. */
public class StringUtils {

	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}

	public static boolean isNotEmpty(String text) {
		return !isEmpty(text);
	}
}
