package kd.bos.message.channel.cache;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.orm.EntityTable;
import kd.bos.orm.query.QFilter;

/** Stand-in for the message centre's service cache: channel and message-type data in memory. */
public class MsgServiceCache {
	private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

	/** Reloads a channel's cached record from the database; a deleted channel leaves the cache. */
	public static void refreshMsgChannelCacheInfo(String channelNumber, boolean isDelete) {
		List<Map<String, Object>> rows = isDelete ? Collections.emptyList()
				: EntityTable.query("msg_channel", "*", new QFilter[] { new QFilter("number", "=", channelNumber) });
		put("channel." + channelNumber, rows.isEmpty() ? null : rows.get(0));
	}

	/** The channel's record, read from the database when it is not cached; null for no such channel. */
	@SuppressWarnings("unchecked")
	public static MsgChannelInfo getMsgChannel(String channelNumber) {
		if (channelNumber == null) {
			return null;
		}
		if (!CACHE.containsKey("channel." + channelNumber)) {
			refreshMsgChannelCacheInfo(channelNumber, false);
		}
		Object record = CACHE.get("channel." + channelNumber);
		return record == null ? null : new MsgChannelInfo((Map<String, Object>) record);
	}

	/** Keeps the value under the key; a null value removes the key. */
	public static void put(String key, Object value) {
		if (value == null) {
			CACHE.remove(key);
		} else {
			CACHE.put(key, value);
		}
	}
}
