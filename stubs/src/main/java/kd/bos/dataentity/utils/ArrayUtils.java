package kd.bos.dataentity.utils;

import java.util.Arrays;

/** Stand-in for the platform's array helpers. */
public class ArrayUtils {

	public static boolean contains(Object[] array, Object value) {
		return Arrays.asList(array).contains(value);
	}
}
