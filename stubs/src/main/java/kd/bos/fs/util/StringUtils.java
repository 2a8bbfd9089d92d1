package kd.bos.fs.util;

/** Stand-in for the platform's file-service text helpers. */
public class StringUtils {

	public static boolean isNotEmpty(String text) {
		return text != null && !text.isEmpty();
	}
}
