package kd.bos.workflow.engine.msg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.orm.EntityTable;

/**
 * Stand-in for the engine's message service: the channels' service configs, and the dealing of messages,
 * which the outside channels' gateways mark as handled (printed here).
 */
public class MessageService {

	public List<MessageServiceConfig> getMessageServiceConfigs() {
		List<MessageServiceConfig> configs = new ArrayList<>();
		for (Map<String, Object> channel : EntityTable.query("msg_channel", "*", null)) {
			configs.add(new MessageServiceConfig(channel));
		}
		return configs;
	}

	public void dealMessage(List<Long> messageIds, String channel, Long userId, Boolean isResend) {
		System.out.println("messages " + messageIds + " dealt by user " + userId + (channel == null ? "" : " on " + channel)
				+ (Boolean.TRUE.equals(isResend) ? ", resent" : ""));
	}
}
