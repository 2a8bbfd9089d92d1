package kd.bos.message.service.handler;

import java.util.HashMap;
import java.util.Map;

import kd.bos.host.Outbox;
import kd.bos.message.api.EmailInfo;

/** Stand-in for the e-mail gateway: records the mail in the outbox; a mail with no receiver is not sent. */
public class EmailHandler {

	public static Map<String, Object> sendEmail(EmailInfo info) {
		Map<String, Object> result = new HashMap<>();
		if (info.getReceiver() == null || info.getReceiver().isEmpty()) {
			result.put("result", false);
			result.put("description", "no receiver");
			return result;
		}
		Outbox.record("email", "send", info.getReceiver()
				+ (info.getCopyReceiver() == null ? "" : " cc " + info.getCopyReceiver())
				+ (info.getSecretReceiver() == null ? "" : " bcc " + info.getSecretReceiver()), info.getTitle(),
				info.getContent());
		result.put("result", true);
		return result;
	}
}
