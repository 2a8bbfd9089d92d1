/*
 * Declares the persistence operations for alarm message send logs: lookups of unfinished logs by
 * id, rule or scene, lookups by rule and monitor, and marking the logs of a monitor as complete.
 */
package kd.bos.workflow.devops.entity;

import java.util.List;

import kd.bos.workflow.engine.impl.persistence.entity.EntityManager;

public interface AlarmMsgSendLogEntityManager extends EntityManager<AlarmMsgSendLogEntity> {

	/**
	 * 获取未完成的告警消息
	 * 
	 * @param id
	 * @return
	 */
	List<AlarmMsgSendLogEntity> findUncompleteLogsById(Long id);

	List<AlarmMsgSendLogEntity> findNoInterruptLogsByRuleId(Long alarmRuleId, Long monitorId);

	/**
	 * 更新系统错误的告警消息为已完成
	 * 
	 * @param monitorId
	 */
	void completeSendMessage(Long monitorId);

	List<AlarmMsgSendLogEntity> findUncompleteLogsByRuleId(Long ruleId);

	/**
	 * 按告警场景查找未完成的消息
	 * 
	 * @param alarmScene
	 * @return
	 */
	List<AlarmMsgSendLogEntity> findUnfinishLogByScence(String alarmScene);
}
