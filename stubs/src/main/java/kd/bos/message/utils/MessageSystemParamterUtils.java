package kd.bos.message.utils;

import java.util.List;
import java.util.Map;

import kd.bos.db.DB;

/** Stand-in for the message centre's system parameters, kept in t_msg_sysparam. */
public class MessageSystemParamterUtils {

	/** How long messages are kept, in units of 30 days (msgsavedate); null when it is not set. */
	public static Integer getMsgSaveDate() {
		List<Map<String, Object>> rows = DB.query("select fvalue from t_msg_sysparam where fkey = 'msgsavedate'");
		return rows.isEmpty() || rows.get(0).get("fvalue") == null ? null
				: Integer.valueOf(rows.get(0).get("fvalue").toString().trim());
	}
}
