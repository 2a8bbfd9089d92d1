package kd.bos.message.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.message.channel.cache.MsgServiceCache;
import kd.bos.orm.EntityTable;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * Stand-in for the message centre's helpers: channel state, message types and their channels and the
 * operation log, on the database; the message-type cache in MsgServiceCache; results and HTML cleaning.
 */
public class MessageUtils {

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	/** A message type's record (id, number, channel) by its number; empty for no such type. */
	public static Map<String, Object> getMessageTypeInfo(String type) {
		List<Map<String, Object>> rows = EntityTable.query("msg_type", "id,number,channel",
				new QFilter[] { new QFilter("number", "=", type) });
		return rows.isEmpty() ? new HashMap<>() : rows.get(0);
	}

	/** A result for the caller: success when the message is "success", with the message and the data. */
	public static Map<String, Object> wrapResult(String message) {
		return wrapResult(message, null);
	}

	public static Map<String, Object> wrapResult(String message, Object data) {
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("success", "success".equals(message));
		result.put("message", message);
		result.put("data", data);
		return result;
	}

	public static String getExceptionStacktrace(Throwable e) {
		return WfUtils.getExceptionStacktrace(e);
	}

	/** Removes the HTML tags from the message's content; links (a tags) stay when its param temp_allowATag is true. */
	public static void clearHtmlTags(MessageInfo message) {
		String tags = Boolean.TRUE.equals(message.getParams().get("temp_allowATag")) ? "<(?!/?a[\\s>])[^>]*>" : "<[^>]*>";
		if (message.getContent() != null) {
			message.setContent(message.getContent().replaceAll(tags, ""));
		}
		if (message.getMessageContent() != null) {
			message.getMessageContent().replaceAll((lang, text) -> text == null ? null : text.replaceAll(tags, ""));
		}
	}

	/** Stores a channel's enable state; true only when the stored state changed. */
	public static boolean setEnable(Object channelId, Boolean enable) {
		return DB.update("update t_msg_channel set fenable = ? where fid = ? and fenable <> ?", enable, channelId,
				enable) > 0;
	}

	/** The URL wrapping belongs to the Yunzhijia gateway, which is not here: the channel stays as it is. */
	public static void wrapYunzhijiaChannel(Object channelId, Object config) {
	}

	/**
	 * Removes the channel from every message type that sends through it; returns those types' ids. The
	 * second argument, null at the callers here, is not used.
	 */
	public static List<Object> removeChannelInMsgType(String channelId, Object unused) {
		List<Object> msgTypeIds = new ArrayList<>();
		for (Map<String, Object> type : DB.query("select fid, fchannel from t_msg_type")) {
			List<String> channels = new ArrayList<>(Arrays.asList(String.valueOf(type.get("fchannel")).split(",")));
			if (channels.remove(channelId)) {
				DB.update("update t_msg_type set fchannel = ? where fid = ?", String.join(",", channels), type.get("fid"));
				msgTypeIds.add(type.get("fid"));
			}
		}
		return msgTypeIds;
	}

	public static void updateChannelsOfTypeInCache(Object msgTypeId) {
		List<Map<String, Object>> rows = DB.query("select fchannel from t_msg_type where fid = ?", msgTypeId);
		MsgServiceCache.put("msgtype.channels." + msgTypeId, rows.isEmpty() ? null : rows.get(0).get("fchannel"));
	}

	/** Writes one row of the operation log, by the current user. */
	public static void addOperateLog(String entityNumber, String operateName, String description) {
		DB.update("insert into t_msg_operatelog (fid, fentity, fopname, fdescription, fuserid, fcreatedate)"
				+ " values (?, ?, ?, ?, ?, current_timestamp)", DB.genGlobalLongId(), entityNumber, operateName,
				description, RequestContext.get().getUserId());
		System.out.println("log " + entityNumber + ": " + operateName + ": " + description);
	}
}
