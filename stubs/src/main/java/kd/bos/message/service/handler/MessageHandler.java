package kd.bos.message.service.handler;

import java.util.HashMap;
import java.util.Map;

import kd.bos.host.Outbox;
import kd.bos.message.api.ShortMessageInfo;

/** Stand-in for the SMS gateway: records the message in the outbox; one with no phone is not sent. */
public class MessageHandler {

	public static Map<String, Object> sendShortMessage(ShortMessageInfo info) {
		return sendShortMessage(info, null);
	}

	public static Map<String, Object> sendShortMessage(ShortMessageInfo info, Map<String, Object> params) {
		Map<String, Object> result = new HashMap<>();
		if (info.getPhone() == null || info.getPhone().isEmpty()) {
			result.put("result", false);
			result.put("description", "no phone");
			return result;
		}
		Outbox.record("sms", info.getType(), info.getPhone(), info.getSignature(), info.getMessage());
		result.put("result", true);
		return result;
	}
}
