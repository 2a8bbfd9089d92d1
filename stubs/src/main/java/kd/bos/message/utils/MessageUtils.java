package kd.bos.message.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.message.channel.cache.MsgServiceCache;

/**
 * Stand-in for the message centre's helpers: channel state, the channels of message types and the
 * operation log, on the database; the message-type cache in MsgServiceCache.
 */
public class MessageUtils {

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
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
