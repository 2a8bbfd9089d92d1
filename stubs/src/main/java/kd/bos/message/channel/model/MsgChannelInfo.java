package kd.bos.message.channel.model;

import java.util.Map;

/** Stand-in for a message channel's cached record: its number and config (JSON). */
public class MsgChannelInfo {
	private final Map<String, Object> record;

	public MsgChannelInfo(Map<String, Object> record) {
		this.record = record;
	}

	public String getNumber() {
		return (String) record.get("number");
	}

	public String getConfig() {
		return (String) record.get("config");
	}

	@Override
	public String toString() {
		return "MsgChannelInfo" + record;
	}
}
