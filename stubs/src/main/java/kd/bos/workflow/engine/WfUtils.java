package kd.bos.workflow.engine;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Map;

import kd.bos.db.DBRoute;
import kd.bos.message.utils.MessageUtils;

/** Stand-in for the workflow engine's helpers: empty checks, stack traces, the operation log, the WFS route. */
public class WfUtils {
	public static final DBRoute WFS = DBRoute.of("wfs");

	/** Null, blank text, or an empty collection, map or array. */
	public static boolean isEmpty(Object value) {
		if (value == null) {
			return true;
		}
		if (value instanceof CharSequence) {
			return value.toString().trim().isEmpty();
		}
		if (value instanceof Collection) {
			return ((Collection<?>) value).isEmpty();
		}
		if (value instanceof Map) {
			return ((Map<?, ?>) value).isEmpty();
		}
		return value instanceof Object[] && ((Object[]) value).length == 0;
	}

	public static boolean isNotEmpty(Object value) {
		return !isEmpty(value);
	}

	public static boolean isEmptyForCollection(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isNotEmptyForCollection(Collection<?> collection) {
		return !isEmptyForCollection(collection);
	}

	/** Null, or a text that is blank (anything else is not empty). */
	public static boolean isEmptyString(Object value) {
		return value == null || value.toString().trim().isEmpty();
	}

	public static String getExceptionStacktrace(Throwable e) {
		StringWriter text = new StringWriter();
		e.printStackTrace(new PrintWriter(text));
		return text.toString();
	}

	/** Writes one row of the platform's operation log. */
	public static void addLog(String entityNumber, String operateName, String description) {
		MessageUtils.addOperateLog(entityNumber, operateName, description);
	}
}
