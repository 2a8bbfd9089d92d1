package kd.bos.workflow.engine;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.DBRoute;
import kd.bos.message.utils.MessageUtils;
import kd.bos.orm.EntityTable;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Stand-in for the workflow engine's helpers: empty checks (an id of 0 is no id), record existence, stack traces, the
 * operation log, the WFS route, bills, the run modes (config centre keys wf.syncrun and wf.testing).
 */
public class WfUtils {
	public static final DBRoute WFS = DBRoute.of("wfs");

	/** Null, blank text, or an empty collection, map or array. */
	public static boolean isEmpty(Object value) {
		return value instanceof CharSequence ? isEmptyString(value) : ObjectUtils.isEmpty(value);
	}

	public static boolean isNotEmpty(Object value) {
		return !isEmpty(value);
	}

	public static boolean isEmpty(Long value) {
		return value == null || value == 0L;
	}

	public static boolean isNotEmpty(Long value) {
		return !isEmpty(value);
	}

	public static boolean isEmptyForMap(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	public static boolean isNotEmptyForMap(Map<?, ?> map) {
		return !isEmptyForMap(map);
	}

	/** True for text that parses as a JSON object. */
	public static boolean isJSONFormat(String text) {
		if (isEmpty(text) || !text.trim().startsWith("{")) {
			return false;
		}
		try {
			JSON.parseObject(text);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public static String listToString(List<?> list, String separator) {
		StringBuilder text = new StringBuilder();
		for (Object item : list) {
			text.append(text.length() > 0 ? separator : "").append(item);
		}
		return text.toString();
	}

	/** The bill with the primary key, all fields read; null when there is none. */
	public static DynamicObject findBusinessObject(String pk, String entityNumber) {
		Object id = pk != null && pk.matches("\\d+") ? (Object) Long.valueOf(pk) : pk;
		DynamicObject[] bills = BusinessDataServiceHelper.load(entityNumber, "*", new QFilter[] { new QFilter("id", "=", id) });
		return bills.length == 0 ? null : bills[0];
	}

	public static boolean isAuditTypeNode(String nodeType) {
		return "AuditTask".equals(nodeType) || "YunzhijiaTask".equals(nodeType);
	}

	public static boolean isSyncRun() {
		return "true".equals(String.valueOf(WfConfigurationUtil.getConfigCenterVal("wf.syncrun")));
	}

	public static boolean isTesting() {
		return "true".equals(String.valueOf(WfConfigurationUtil.getConfigCenterVal("wf.testing")));
	}

	public static Date now() {
		return new Date();
	}

	public static ILocaleString getMultiLangValue(String text) {
		return new LocaleString(text);
	}

	public static boolean isNotEmptyForArrays(Object[] array) {
		return array != null && array.length > 0;
	}

	/** The text cut to length, the suffix (when given) taking the place of its end. */
	public static String substring(String text, int length, String suffix) {
		if (text == null || text.length() <= length) {
			return text;
		}
		String end = suffix == null ? "" : suffix;
		return text.substring(0, Math.max(length - end.length(), 0)) + end;
	}

	/** The name of an entity (t_bos_formmeta), or an empty text for an unknown one. */
	public static ILocaleString getEntityNameByNumber(String entityNumber) {
		DynamicObject[] meta = BusinessDataServiceHelper.load("bos_formmeta", "name",
				new QFilter[] { new QFilter("number", "=", entityNumber) });
		return meta.length == 0 ? new LocaleString() : meta[0].getLocaleString("name");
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

	public static boolean isNotEmptyString(Object value) {
		return !isEmptyString(value);
	}

	/** Whether the entity has a record with the primary key. */
	public static boolean exist(String entityId, Object pk) {
		return EntityTable.count(entityId, "id", false, new QFilter[] { new QFilter("id", "=", pk) }) > 0;
	}

	/** The text cut to at most max characters. */
	public static String subStringForMax(String text, int max) {
		return text != null && text.length() > max ? text.substring(0, max) : text;
	}

	/** A copy of the multilingual text with each language's text cut to at most max characters. */
	public static ILocaleString subILocaleString(ILocaleString text, int max) {
		if (text == null) {
			return null;
		}
		LocaleString cut = new LocaleString();
		text.forEach((lang, value) -> cut.put(lang, subStringForMax(value, max)));
		return cut;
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
