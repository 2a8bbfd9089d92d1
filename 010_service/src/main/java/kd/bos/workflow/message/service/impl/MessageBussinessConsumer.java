/*
 * Takes workflow message-center jobs off a queue and carries out the one named by the payload's
 * type string: rebuild quantity summaries, refresh personal-setting caches, save a message, move
 * receivers of deleted messages, record a read time, or deal messages. onMessage acks the queue
 * message when the handler returns and discards it on any Throwable. The public static
 * recordReadTime can be called on its own. It stamps the read time in both participant tables and
 * then marks the message read. The instance recordReadTime calls it and then also deals the
 * message.
 */
package kd.bos.workflow.message.service.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.utils.MessageUtils;
import kd.bos.message.utils.personalSetting.MessageBussinessInfo;
import kd.bos.message.utils.personalSetting.MessagePersonalSettingUtils;
import kd.bos.message.utils.personalSetting.PersonalSettingInfo;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.msg.MessageServiceUtil;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.quantitysum.MessageQuantitySummaryServcie;
import kd.bos.workflow.engine.msg.quantitysum.MessageQuantitySummaryUtils;
import kd.bos.workflow.message.api.IMessageCenterService;
import kd.bos.workflow.message.service.util.MessageOperateUtils;

/**
 * @Description 业务数据联动对应处理
 */
public class MessageBussinessConsumer implements MessageConsumer {

	private static Log logger = LogFactory.getLog(MessageBussinessConsumer.class);
	/**
	 * Keys in the RECORDREADTIME payload map. The value under msgId must be a String, because it
	 * is cast and parsed to a Long.
	 */
	private static final String STR_MSGID = "msgId";
	private static final String STR_APPTYPE = "apptype";

	@Override
	public void onMessage(Object body, String messageId, boolean resend, MessageAcker acker) {

		// The cast happens before the try, so a body of another type throws out of onMessage and
		// is neither acked nor discarded here.
		MessageBussinessInfo messageBussinessInfo = (MessageBussinessInfo) body;
		try {
			handleMessage(messageBussinessInfo);
			acker.ack(messageId);
			logger.info("mq consumer message over:" + messageId);
		} catch (Throwable e) {
			logger.info("mq consumer message exception:" + MessageUtils.getExceptionStacktrace(e));
			acker.discard(messageId);
		}
	}

	private void handleMessage(MessageBussinessInfo messageBussinessInfo) {

		// Each branch compares the type string with one enum number. A type that matches no branch
		// does nothing, and the message is still acked.
		String type = messageBussinessInfo.getType();
		if (MessageBussinessInfo.Type.CORRECTAllQUANTITYSUMMARY.getNumber().equals(type)) {
			correctAllQuantitySummary();
		} else if (MessageBussinessInfo.Type.UPDATEPERSONALSETTINGDATAIDSCACHE.getNumber().equals(type)) {
			updatePersonSourceIdsCachse(messageBussinessInfo.getData());

		} else if (MessageBussinessInfo.Type.ASYNCSAVEMESSAGE.getNumber().equals(type)) {

			logger.info("saveMessage&receiver, get consumer message:" + messageBussinessInfo.getData());
			saveMessage((MessageInfo) messageBussinessInfo.getData());

		} else if (MessageBussinessInfo.Type.ASYNCMOVERECEIVERWHENDELETEMSG.getNumber().equals(type)) {

			moveMessageReceiver((List<Long>) messageBussinessInfo.getData());
		} else if (MessageBussinessInfo.Type.RECORDREADTIME.getNumber().equals(type)) {

			recordReadTime((Map<String, Object>) messageBussinessInfo.getData());
		} else if (MessageBussinessInfo.Type.DEALMESSAGE.getNumber().equals(type)) {

			dealMessage((Map<String, Object>) messageBussinessInfo.getData());
		}
	}

	/**
	 * 数量汇总：按业务库中间表数据汇总
	 */
	private void correctAllQuantitySummary() {
		MessageQuantitySummaryServcie service = MessageServiceUtil.getMessageQuantitySummaryService();
		service.correctAllQuantitySummaryFromBizData(true);
	}

	/**
	 * The map holds userId and messageIds. A blank channel becomes null and a blank isResend
	 * becomes FALSE. Any exception is only logged, so onMessage still acks the message.
	 */
	private void dealMessage(Map<String, Object> data) {
		try {
			Long userId = (Long) data.get("userId");
			List<Long> messageIds = (List<Long>) data.get("messageIds");
			String channel = StringUtils.isNotBlank(data.get("channel")) ? (String) data.get("channel") : null;
			Boolean isResend = StringUtils.isNotBlank(data.get("isResend")) ? (Boolean) data.get("isResend")
					: Boolean.FALSE;
			MessageServiceUtil.getMessageService().dealMessage(messageIds, channel, userId, isResend);
		} catch (Exception e) {
			logger.info("dealMessaage fail, because :" + e.getMessage());
		}
	}

	/**
	 * An empty or null map does nothing. A read-time failure is logged and does not stop the
	 * dealMessage step that follows, which uses the current request user.
	 */
	private void recordReadTime(Map<String, Object> map) {
		if (WfUtils.isNotEmptyForMap(map)) {
			try {
				MessageBussinessConsumer.recordReadTime((Long) map.get("taskId"), map.get(STR_MSGID),
						map.get(STR_APPTYPE));
			} catch (Exception e) {
				logger.error("recordReadTime is error, errorinfo is :" + e.getMessage());
			}

			if ((map.get(STR_MSGID)) != null) {
				List<Long> msgIds = new ArrayList<>(1);
				msgIds.add(Long.valueOf((String) map.get(STR_MSGID)));
				String channel = StringUtils.isNotBlank(map.get(STR_APPTYPE)) ? (String) map.get(STR_APPTYPE) : null;
				MessageServiceUtil.getMessageService().dealMessage(msgIds, channel,
						RequestContext.get().getCurrUserId(), Boolean.FALSE);
			}
		}
	}

	private void moveMessageReceiver(List<Long> toAllMessageIds) {

		// Receivers are moved first. The summary is then updated only when the messages could be
		// loaded; a load error is logged and skips the summary update.
		DynamicObject[] msgReceivers = MessageOperateUtils.moveMessageReceiver(toAllMessageIds, null, Boolean.TRUE);
		DynamicObject[] messages = null;
		try {
			messages = BusinessDataServiceHelper.load("wf_msg_himessage", "id,type,toall",
					new QFilter[] { new QFilter("id", "in", toAllMessageIds) });
		} catch (Exception e) {
			logger.info("query wf_msg_himessage object is error" + WfUtils.getExceptionStacktrace(e));
		}
		if (messages != null && messages.length > 0) {
			MessageQuantitySummaryUtils.updateMessageQuantitySummary(msgReceivers, messages, null, "deleteMessge");
		}
	}

	/**
	 * 处理消息中心接收人以及消息内容
	 * 
	 * @param messageInfo 消息实体信息
	 */
	private void saveMessage(MessageInfo messageInfo) {
		MessageOperateUtils.saveMessage(messageInfo);
	}

	/**
	 * 更新个人设置 缓存记录的数据id
	 * 
	 * @param data 个人设置数据合集
	 */
	private void updatePersonSourceIdsCachse(Object data) {
		// The payload is cast without checks to a map from a Long key to setting lists.
		Map<Long, List<PersonalSettingInfo>> personalSettingInfos = (Map<Long, List<PersonalSettingInfo>>) data;
		MessagePersonalSettingUtils.updatePersonSourceIdsCache(personalSettingInfos);
	}

	/**
	 * 记录已阅时间、处理消息中心的消息
	 */
	public static void recordReadTime(Long taskId, Object msgId, Object apptype) {
		// One timestamp is shared by both updates, so the two participant tables get the same read
		// time.
		Date curDate = new Date();
		// The user id is parsed outside the try, so a non-numeric id throws to the caller.
		Long userId = Long.parseLong(RequestContext.get().getUserId());
		try {
			if (WfUtils.isNotEmpty(taskId)) {
				logger.info("recordReadTime.taskId is :" + taskId);
				// The "freadtime is null" condition keeps the first read time, so repeated calls
				// do not overwrite it.
				String sql = "update t_wf_hiparticipant set freadtime = ? where ftaskid = ? and fuserid = ? and freadtime is null;";
				boolean executeResult = DB.execute(DBRoute.workflow, sql, new Object[] { curDate, taskId, userId });
				logger.info("recordReadTime.updatehiparticipant, result is :" + executeResult);

				sql = "update t_wf_participant set freadtime = ? where ftaskid = ? and fuserid = ? and freadtime is null;";
				executeResult = DB.execute(DBRoute.workflow, sql, new Object[] { curDate, taskId, userId });
				logger.info("recordReadTime.updateparticipant, result is :" + executeResult);
			}
		} catch (Exception e) {
			logger.error("recordReadTime is error, errorinfo is :" + e.getMessage());
		}
		// The message is marked read only when both msgId, as a String, and apptype are present.
		if (msgId != null && apptype != null) {
			IMessageCenterService messageService = ServiceFactory
					.getService(IMessageCenterService.class);
			messageService.setMsgReadStateAndTerminalWay(Long.valueOf((String) msgId), userId, (String) apptype);
		}
	}

}
