package kd.bos.message.channel.model;

import java.util.Map;

/** Stand-in for a message channel's cached record: its number, config (JSON), handler class and logging. */
public class MsgChannelInfo {
	private final Map<String, Object> record;

	public MsgChannelInfo(Map<String, Object> record) {
		this.record = record;
	}

	public String getConfig() {
		return (String) record.get("config");
	}

	/** The class of the channel's handler. */
	public String getServiceclass() {
		return (String) record.get("serviceclass");
	}

	/** Whether each message sent is logged. */
	public boolean isLogenable() {
		return Boolean.TRUE.equals(record.get("logenable"));
	}

	@Override
	public String toString() {
		return "MsgChannelInfo" + record;
	}
}
