package kd.bos.message.utils.personalSetting;

import java.util.List;
import java.util.Map;

import kd.bos.message.channel.cache.MsgServiceCache;

/** Stand-in for the message personal settings: the cache of each user's setting entries, in memory. */
public class MessagePersonalSettingUtils {

	public static void updatePersonSourceIdsCache(Map<Long, List<PersonalSettingInfo>> settings) {
		for (Map.Entry<?, ?> setting : settings.entrySet()) {
			MsgServiceCache.put("personalsetting.sourceids." + setting.getKey(), setting.getValue());
			System.out.println("personal setting cache of user " + setting.getKey() + ": " + setting.getValue());
		}
	}
}
