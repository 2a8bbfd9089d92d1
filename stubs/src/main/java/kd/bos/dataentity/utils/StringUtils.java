/*
 * Null-safe text checks; blank means empty after trimming.
 */
package kd.bos.dataentity.utils;

/** Stand-in for the platform's string helpers. */
public class StringUtils {

	public static boolean isNotBlank(Object value) {
		return value != null && !value.toString().trim().isEmpty();
	}

	public static boolean isBlank(Object value) {
		return !isNotBlank(value);
	}

	public static boolean isNotEmpty(String value) {
		return value != null && !value.isEmpty();
	}
}
