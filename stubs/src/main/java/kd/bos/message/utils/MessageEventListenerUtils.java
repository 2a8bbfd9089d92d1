package kd.bos.message.utils;

import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * Stand-in for the message centre's business event listeners. A business intervenes in the sending of its
 * entity's messages through a row of t_msg_intervene (fsend false: not sent); the send results it
 * subscribes to are printed.
 */
public class MessageEventListenerUtils {

	/** True when the message may be sent. */
	public static boolean interveneMsgSend(MessageInfo message) {
		List<Map<String, Object>> rows = DB.query("select fsend from t_msg_intervene where fentitynumber = ?",
				message.getEntityNumber());
		return rows.isEmpty() || Boolean.TRUE.equals(rows.get(0).get("fsend"));
	}

	public static void subscribeMsgResult(String type, String entityNumber, MessageEventType eventType, Long messageId,
			Map<String, Object> data) {
		System.out.println("message event " + eventType + " type " + type + " entity " + entityNumber + " message "
				+ messageId + ": " + data);
	}
}
