package kd.bos.workflow.devops.entity;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;

/**
 * 告警消息发送日志
 */
public interface AlarmMsgSendLogEntity extends Entity {

	/**
	 * 告警场景
	 * 
	 * @return
	 */
	String getAlarmScene();

	/**
	 * Free-text scene key; AlarmMsgSendLogEntityManager.findUnfinishLogByScence matches it by
	 * equality.
	 */
	void setAlarmScene(String scene);

	/**
	 * 收件人
	 * 
	 * @return
	 */
	ILocaleString getReceiver();

	void setReceiver(ILocaleString receiver);

	/**
	 * 次数
	 * 
	 * @return
	 */
	int getTimes();

	void setTimes(int times);

	/**
	 * 消息标题
	 * 
	 * @return
	 */
	ILocaleString getTiltle();

	void setTitle(ILocaleString title);

	/**
	 * 消息内容
	 * 
	 * @return
	 */
	ILocaleString getContent();

	void setContent(ILocaleString content);

	/**
	 * 频道
	 * 
	 * @return
	 */
	String getChannel();

	void setChannel(String channel);

	/**
	 * 频道名称
	 * 
	 * @return
	 */
	ILocaleString getChannelName();

	void setChannelName(ILocaleString channelName);

	/**
	 * 发送状态 未完成/已完成
	 * 
	 * @return
	 */
	String getState();

	/**
	 * The manager stores "unfinish" for a send that is not finished and "complete" for a finished
	 * one.
	 */
	void setState(String state);

	/**
	 * 消息ID
	 * 
	 * @return
	 */
	String getMessageIds();

	/**
	 * In the implementation, a null or empty value changes nothing. Otherwise this column gets the
	 * value passed through WfUtils.substring with limit 255, and the full text goes to
	 * getMessageIdsTag.
	 */
	void setMessageIds(String messageIds);

	/**
	 * 系统错误监控ID
	 * 
	 * @return
	 */
	Long getMoitorId();

	/**
	 * completeSendMessage selects logs by this id.
	 */
	void setMonitorId(Long monitorId);

	/**
	 * 告警规则ID
	 * 
	 * @return
	 */
	Long getAlarmRuleId();

	void setAlarmRuleId(Long alarmRuleId);

	/**
	 * 完整的消息ID
	 * 
	 * @return
	 */
	String getMessageIdsTag();

}
