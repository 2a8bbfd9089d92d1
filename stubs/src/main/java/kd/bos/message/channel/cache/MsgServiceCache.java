package kd.bos.message.channel.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.message.channel.MessageChannelUtils;
import kd.bos.message.channel.model.MsgChannelInfo;

/** Stand-in for the message centre's service cache: channel and message-type data in memory. */
public class MsgServiceCache {
	private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

	/** Reloads a channel's cached record from the database; a deleted channel leaves the cache. */
	public static void refreshMsgChannelCacheInfo(String channelNumber, boolean isDelete) {
		put("channel." + channelNumber, isDelete ? null : MessageChannelUtils.getChannelConfig(channelNumber));
	}

	/** The channel's record, read from the database when it is not cached; null for no such channel. */
	public static MsgChannelInfo getMsgChannel(String channelNumber) {
		if (channelNumber == null) {
			return null;
		}
		if (!CACHE.containsKey("channel." + channelNumber)) {
			refreshMsgChannelCacheInfo(channelNumber, false);
		}
		return (MsgChannelInfo) CACHE.get("channel." + channelNumber);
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
