package kd.bos.workflow.devops.entity;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;

/**
 * 告警规则
 */
public interface AlarmRuleEntity extends Entity {

	/**
	 * The receivers' user ids, each followed by a comma, e.g. "12,34,".
	 */
	String getReceiverIds();

	ILocaleString getReceiverName();

	/**
	 * How many times an alarm is sent; -1 means without limit.
	 */
	int getTimes();

	/**
	 * Minutes between two sends of one alarm.
	 */
	int getInterval();

	/**
	 * The channel numbers, comma-separated.
	 */
	String getChannel();

	ILocaleString getChannelName();
}
