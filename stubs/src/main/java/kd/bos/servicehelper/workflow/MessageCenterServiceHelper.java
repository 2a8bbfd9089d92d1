package kd.bos.servicehelper.workflow;

import kd.bos.db.DB;
import kd.bos.host.Outbox;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * Stand-in for the platform's message centre service: a sent message gets an id and goes out through
 * each of its channels (notify type, comma-separated), recorded in the outbox.
 */
public class MessageCenterServiceHelper {

	public static long sendMessage(MessageInfo messageInfo) {
		long id = DB.genGlobalLongId();
		String title = messageInfo.getMessageTitle() == null ? messageInfo.getTitle()
				: messageInfo.getMessageTitle().getLocaleValue();
		String content = messageInfo.getMessageContent() == null ? messageInfo.getContent()
				: messageInfo.getMessageContent().getLocaleValue();
		for (String channel : String.valueOf(messageInfo.getNotifyType()).split(",")) {
			if (!channel.trim().isEmpty()) {
				Outbox.record(channel.trim(), "message " + id, messageInfo.getUserIds(), title, content, messageInfo);
			}
		}
		return id;
	}
}
