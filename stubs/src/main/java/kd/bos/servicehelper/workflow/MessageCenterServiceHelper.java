package kd.bos.servicehelper.workflow;

import java.util.Map;

import kd.bos.db.DB;
import kd.bos.host.Registry;
import kd.bos.message.api.MessageChannels;
import kd.bos.mq.MQFactory;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.message.api.IMessageCenterService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * Stand-in for the platform's message centre service: a sent message is saved by the message centre
 * (service.IMessageCenterService, when a part registers it), which gives its id, and a copy of it per other
 * channel of its notify type (comma-separated), its title and content in the current language, is handed to
 * the sending queue, whose consumer sends it. A message's link comes from the message centre.
 */
public class MessageCenterServiceHelper {
	private static final String SEND_QUEUE = "kd.bos.workflow.message.send_queue";

	public static long sendMessage(MessageInfo messageInfo) {
		long id = Registry.list("service.IMessageCenterService").isEmpty() ? DB.genGlobalLongId()
				: ((Number) ServiceFactory.getService(IMessageCenterService.class).saveMessage(messageInfo)).longValue();
		String title = messageInfo.getMessageTitle() == null ? messageInfo.getTitle()
				: messageInfo.getMessageTitle().getLocaleValue();
		String content = messageInfo.getMessageContent() == null ? messageInfo.getContent()
				: messageInfo.getMessageContent().getLocaleValue();
		for (String channel : String.valueOf(messageInfo.getNotifyType()).split(",")) {
			if (!channel.trim().isEmpty() && !MessageChannels.MC.getNumber().equals(channel.trim())) {
				MessageInfo copy = messageInfo.copy();
				copy.setId(id);
				copy.setNotifyType(channel.trim());
				copy.setTitle(title);
				copy.setContent(content);
				MQFactory.get().createSimplePublisher("wf", SEND_QUEUE).publish(copy);
			}
		}
		return id;
	}

	public static Map<String, Object> builMessageUrl(String formId, String mobFormId, Long pkId, Map<String, Object> params) {
		return ServiceFactory.getService(IMessageCenterService.class).builMessageUrl(formId, mobFormId, pkId, params);
	}
}
