package kd.bos.message.service.utils;

import java.util.List;
import java.util.Map;

import kd.bos.orm.EntityTable;
import kd.bos.orm.query.QFilter;

/** Stand-in for the message centre's failed-message helpers, on entity wf_msg_failmessage. */
public class FailMessageUtil {

	/** The stored failed message by id, as a map from field name to value; null if there is none. */
	public static Map<String, Object> getFailMessageById(Long id) {
		List<Map<String, Object>> rows = EntityTable.query("wf_msg_failmessage", "*",
				new QFilter[] { new QFilter("id", "=", id) });
		return rows.isEmpty() ? null : rows.get(0);
	}
}
