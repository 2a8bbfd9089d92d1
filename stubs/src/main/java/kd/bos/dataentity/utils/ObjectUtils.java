package kd.bos.dataentity.utils;

import java.util.Collection;
import java.util.Map;

/** Stand-in for the platform's object helpers. */
public class ObjectUtils {

	/** Null, an empty text, collection, map or array. */
	public static boolean isEmpty(Object value) {
		if (value == null) {
			return true;
		}
		if (value instanceof CharSequence) {
			return ((CharSequence) value).length() == 0;
		}
		if (value instanceof Collection) {
			return ((Collection<?>) value).isEmpty();
		}
		if (value instanceof Map) {
			return ((Map<?, ?>) value).isEmpty();
		}
		return value instanceof Object[] && ((Object[]) value).length == 0;
	}
}
