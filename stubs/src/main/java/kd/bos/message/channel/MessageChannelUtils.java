package kd.bos.message.channel;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.message.channel.cache.MsgServiceCache;

/** Stand-in for the message centre's channel helpers. */
public class MessageChannelUtils {

	/** Rebuilds the cached map from each channel's number (its tag key) to its id. */
	public static void updateMsgChannelTagKeyInCache() {
		Map<Object, Object> tagKeys = new LinkedHashMap<>();
		for (Map<String, Object> row : DB.query("select fnumber, fid from t_msg_channel")) {
			tagKeys.put(row.get("fnumber"), row.get("fid"));
		}
		MsgServiceCache.put("channel.tagkeys", tagKeys);
	}
}
