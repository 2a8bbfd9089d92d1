package kd.bos.workflow.message.api;

import java.util.Map;

import kd.bos.workflow.engine.msg.info.MessageInfo;

/** Stand-in for the message centre's service interface (registered as service.MessageCenterService and service.IMessageCenterService). */
public interface IMessageCenterService {
	Object saveMessage(MessageInfo messageInfo);

	void setMsgReadStateAndTerminalWay(Long msgId, Long userId, String terminalWay);

	Map<String, Object> builMessageUrl(String formId, String mobFormId, Long pkId, Map<String, Object> params);
}
