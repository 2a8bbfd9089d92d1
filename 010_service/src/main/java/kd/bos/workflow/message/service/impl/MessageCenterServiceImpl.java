/*
 * Serves the message center through MessageOperateUtils: saving a message under an id, marking one
 * message read for a user along with the terminal used, and building a link that opens a bill.
 */
package kd.bos.workflow.message.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.message.api.IMessageCenterService;
import kd.bos.workflow.message.service.util.MessageOperateUtils;

/**
 * 消息中心服务：保存消息、设置已读状态、生成消息链接
 */
public class MessageCenterServiceImpl implements IMessageCenterService {

	/**
	 * The read state value written by setMsgReadStateAndTerminalWay.
	 */
	private static final String READ = "read";

	/**
	 * 保存消息到消息中心，消息没有ID时分配一个；返回消息ID
	 */
	@Override
	public Object saveMessage(MessageInfo message) {
		// The id is set on the message before saving so the stored row and the returned id agree;
		// an existing id is kept.
		if (message.getId() == null) {
			message.setId(DB.genGlobalLongId());
		}
		MessageOperateUtils.saveMessage(message);
		return message.getId();
	}

	/**
	 * 将用户的一条消息设为已读，并记录阅读终端
	 */
	@Override
	public void setMsgReadStateAndTerminalWay(Long msgId, Long userId, String terminalWay) {
		List<Object> msgIds = new ArrayList<>(1);
		msgIds.add(msgId);
		MessageOperateUtils.setMessageReadState(msgIds, READ, userId, terminalWay);
	}

	/**
	 * 生成打开单据的消息链接，返回 {"data": url}
	 */
	public Map<String, Object> builMessageUrl(String formId, String mobFormId, Long pkId, Map<String, Object> params) {
		// Extra parameters follow in map iteration order, each value appended as its text.
		// Example: formId er_bill, pkId 5, mobFormId m1 and no params give the domain context URL
		// plus /index.html?formId=er_bill&pkId=5&mobFormId=m1; a null pkId appends pkId=null.
		StringBuilder url = new StringBuilder(UrlService.getDomainContextUrl()).append("/index.html?formId=").append(formId)
				.append("&pkId=").append(pkId);
		if (mobFormId != null) {
			url.append("&mobFormId=").append(mobFormId);
		}
		if (params != null) {
			for (Map.Entry<String, Object> param : params.entrySet()) {
				url.append('&').append(param.getKey()).append('=').append(param.getValue());
			}
		}
		Map<String, Object> result = new HashMap<>(1);
		result.put("data", url.toString());
		return result;
	}
}
