package kd.bos.message.service.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.orm.EntityTable;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * Stand-in for the message centre's failed-message helpers, on entity wf_msg_failmessage: the record of a
 * message sent through a channel that failed, or that the channel logs.
 */
public class FailMessageUtil {

	/** The stored failed message by id, as a map from field name to value; null if there is none. */
	public static Map<String, Object> getFailMessageById(Long id) {
		List<Map<String, Object>> rows = EntityTable.query("wf_msg_failmessage", "*",
				new QFilter[] { new QFilter("id", "=", id) });
		return rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * Records how the sending of a message through its channel went. noRecord: it was sent and needs no
	 * record (a record from an earlier try is marked success). Otherwise the record is written, or its
	 * retry counted: state fail with the reason, or success when there is none. Returns the retrysize.
	 */
	public static Map<String, Object> updateFailMessage(MessageInfo message, boolean noRecord, String reason) {
		List<Map<String, Object>> rows = EntityTable.query("wf_msg_failmessage", "id,retrysize", new QFilter[] {
				new QFilter("messageid", "=", message.getId()), new QFilter("channel", "=", message.getNotifyType()) });
		Map<String, Object> result = new HashMap<>();
		result.put("retrysize", rows.isEmpty() ? 0 : rows.get(0).get("retrysize"));
		String state = noRecord || reason == null ? "success" : "fail";
		if (rows.isEmpty() && noRecord) {
			return result;
		}
		Map<String, Object> record = new HashMap<>();
		if (rows.isEmpty()) {
			record.put("id", DB.genGlobalLongId());
			record.put("messageid", message.getId());
			record.put("channel", message.getNotifyType());
			record.put("title", message.getTitle());
			record.put("content", message.getContent());
			record.put("sendername", getSenderName(message).getLocaleValue());
			record.put("receiver", String.valueOf(message.getUserIds()));
			record.put("entityname", message.getEntityNumber());
			record.put("type", message.getType());
			record.put("tplscene", message.getTplScene());
			record.put("tag", message.getTag());
			record.put("config", SerializationUtils.toJsonString(message.getParams()));
			record.put("msgurl", message.getContentUrl());
			record.put("toall", message.isToAll());
			record.put("createdate", new java.util.Date());
		} else {
			record.put("id", rows.get(0).get("id"));
			if (!noRecord) {
				record.put("retrysize", ((Number) rows.get(0).get("retrysize")).intValue() + 1);
			}
		}
		record.put("state", state);
		record.put("failreason", noRecord ? null : reason);
		EntityTable.save("wf_msg_failmessage", record);
		System.out.println("message " + message.getId() + " on " + message.getNotifyType() + ": " + state
				+ (noRecord || reason == null ? "" : " (" + reason + ")"));
		return result;
	}

	/** The name the message is sent under: its own, or the sending user's. */
	public static ILocaleString getSenderName(MessageInfo message) {
		if (message.getMessageSenderName() != null && !message.getMessageSenderName().isEmpty()) {
			return message.getMessageSenderName();
		}
		List<Map<String, Object>> users = DB.query("select fname from t_bos_user where fid = ?", message.getSenderId());
		return new LocaleString(users.isEmpty() ? null : (String) users.get(0).get("fname"));
	}
}
