package kd.bos.message.channel.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the message service's shared cache of concurrent data: per business type a counter of
 * the rows gathered and not yet handled, and the sign that a worker was submitted (one key, whatever
 * the method's spelling).
 */
public class MsgServiceCacheHelper {
	private static final Map<String, String> CACHE = new ConcurrentHashMap<>();

	private static String counterKey(String type) {
		return "concurrentData.counter." + type;
	}

	private static String signKey(String type) {
		return "concurrentData.sign." + type;
	}

	public static void incConcurrentCounter(String type) {
		CACHE.merge(counterKey(type), "1", (old, one) -> String.valueOf(Long.parseLong(old) + 1));
	}

	public static void decrConcurrentCounter(String type, int amount) {
		CACHE.merge(counterKey(type), String.valueOf(-amount), (old, minus) -> String.valueOf(Long.parseLong(old) + Long.parseLong(minus)));
	}

	public static String getConcurrentCounter(String type) {
		return CACHE.get(counterKey(type));
	}

	public static String getConcurrentDataSign(String type) {
		return CACHE.get(signKey(type));
	}

	public static void putConcurrentDatdSign(String type) {
		CACHE.put(signKey(type), "1");
	}

	public static void removeConcurrentDataSign(String type) {
		CACHE.remove(signKey(type));
	}
}
