/*
 * Read-only view of one alarm rule row. Each getter reads one DynamicObject field, and the
 * receiver ids come from the field "receiver_real".
 */
package kd.bos.workflow.devops.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

/**
 * Alarm rule row of wf_alarmrule, held in a DynamicObject.
 */
public class AlarmRuleEntityImpl extends AbstractEntity implements AlarmRuleEntity {

	public AlarmRuleEntityImpl() {
	}

	/**
	 * Wraps a row already loaded.
	 */
	public AlarmRuleEntityImpl(DynamicObject obj) {
		super(obj);
	}

	@Override
	public String getReceiverIds() {
		// Stored as comma-terminated user ids, e.g. "12,34,".
		return dynamicObject.getString("receiver_real");
	}

	@Override
	public ILocaleString getReceiverName() {
		return dynamicObject.getLocaleString("receivername");
	}

	@Override
	public int getTimes() {
		return dynamicObject.getInt("times");
	}

	@Override
	public int getInterval() {
		return dynamicObject.getInt("interval");
	}

	@Override
	public String getChannel() {
		return dynamicObject.getString("channel");
	}

	@Override
	public ILocaleString getChannelName() {
		return dynamicObject.getLocaleString("channelname");
	}
}
