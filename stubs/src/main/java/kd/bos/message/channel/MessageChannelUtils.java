package kd.bos.message.channel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.message.channel.cache.MsgServiceCache;
import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.orm.EntityTable;
import kd.bos.orm.query.QFilter;

/** Stand-in for the message centre's channel helpers. */
public class MessageChannelUtils {

	/** The channel's record, read anew; null for no such channel. */
	public static MsgChannelInfo getChannelConfig(String channelNumber) {
		List<Map<String, Object>> rows = EntityTable.query("msg_channel", "*",
				new QFilter[] { new QFilter("number", "=", channelNumber) });
		return rows.isEmpty() ? null : new MsgChannelInfo(rows.get(0));
	}

	/** Rebuilds the cached map from each channel's number (its tag key) to its id. */
	public static void updateMsgChannelTagKeyInCache() {
		Map<Object, Object> tagKeys = new LinkedHashMap<>();
		for (Map<String, Object> row : DB.query("select fnumber, fid from t_msg_channel")) {
			tagKeys.put(row.get("fnumber"), row.get("fid"));
		}
		MsgServiceCache.put("channel.tagkeys", tagKeys);
	}
}
