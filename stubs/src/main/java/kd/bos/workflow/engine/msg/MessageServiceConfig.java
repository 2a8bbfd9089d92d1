package kd.bos.workflow.engine.msg;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for a message service's config: a channel's settings (its t_msg_channel record), keyed by the channel's number. */
public class MessageServiceConfig extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public MessageServiceConfig(Map<String, Object> channel) {
		super(channel);
	}

	public String getServiceKey() {
		return (String) get("number");
	}
}
