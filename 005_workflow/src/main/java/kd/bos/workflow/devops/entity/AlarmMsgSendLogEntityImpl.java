/*
 * Stores one alarm message send log as a view over the inherited dynamicObject. Every getter and
 * setter reads or writes one property named by the constants below, so the instance keeps no
 * copies of its own. getPersistentState gathers a subset of those properties into a map.
 * setMessageIds is the one setter that writes two properties at once: it keeps the full value
 * under messageids_tag beside the value stored in messageids.
 */
package kd.bos.workflow.devops.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

public class AlarmMsgSendLogEntityImpl extends AbstractEntity implements AlarmMsgSendLogEntity, Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Property keys of the backing object. getSelectFields in AlarmMsgSendLogEntityManagerImpl
	 * lists the same names, so a renamed key has to change in both places.
	 */
	private static final String ALARMSCENE = "alarmscene";
	private static final String CHANNEL = "channel";
	private static final String TIMES = "times";
	private static final String CHANNELNAME = "channelname";
	private static final String RECEIVER = "receiver";
	private static final String TITLE = "title";
	private static final String CONTENT = "content";
	private static final String STATE = "state";
	private static final String MESSAGEIDS = "messageids";
	private static final String MESSAGEIDS_TAG = "messageids_tag";
	private static final String MONITORID = "monitorid";
	private static final String ALARMRULEID = "alarmruleid";
	private static final String CREATEDATE = "createdate";
	private static final String MODIFYDATE = "modifydate";

	public AlarmMsgSendLogEntityImpl() {

	}

	/**
	 * Wraps an existing DynamicObject by handing it to AbstractEntity; the no-argument constructor
	 * above does no setup of its own.
	 */
	public AlarmMsgSendLogEntityImpl(DynamicObject obj) {
		super(obj);
	}

	/**
	 * Builds a fresh map on each call with eleven entries; messageids_tag, alarmruleid and
	 * createdate are not put in it. The 13 is only the initial HashMap capacity.
	 */
	@Override
	public Object getPersistentState() {
		Map<String, Object> persistentState = new HashMap<>(13);
		persistentState.put(ALARMSCENE, getAlarmScene());
		persistentState.put(CHANNEL, getChannel());
		persistentState.put(TIMES, getTimes());
		persistentState.put(CHANNELNAME, getChannelName());
		persistentState.put(RECEIVER, getReceiver());
		persistentState.put(TITLE, getTiltle());
		persistentState.put(CONTENT, getContent());
		persistentState.put(STATE, getState());
		persistentState.put(MESSAGEIDS, getMessageIds());
		persistentState.put(MONITORID, getMoitorId());
		persistentState.put(MODIFYDATE, getModifyDate());
		return persistentState;
	}

	@Override
	@SimplePropertyAttribute(name = CHANNEL)
	public String getChannel() {
		return dynamicObject.getString(CHANNEL);
	}

	@Override
	public void setChannel(String channel) {
		dynamicObject.set(CHANNEL, channel);
	}

	@Override
	@SimplePropertyAttribute(name = TIMES)
	public int getTimes() {
		return dynamicObject.getInt(TIMES);
	}

	@Override
	public void setTimes(int times) {
		dynamicObject.set(TIMES, times);
	}

	@Override
	@SimplePropertyAttribute(name = CHANNELNAME)
	public ILocaleString getChannelName() {
		return dynamicObject.getLocaleString(CHANNELNAME);
	}

	@Override
	public void setChannelName(ILocaleString channelName) {
		dynamicObject.set(CHANNELNAME, channelName);
	}

	@Override
	@SimplePropertyAttribute(name = ALARMSCENE)
	public String getAlarmScene() {
		return dynamicObject.getString(ALARMSCENE);
	}

	@Override
	public void setAlarmScene(String scene) {
		dynamicObject.set(ALARMSCENE, scene);
	}

	@Override
	@SimplePropertyAttribute(name = RECEIVER)
	public ILocaleString getReceiver() {
		return dynamicObject.getLocaleString(RECEIVER);
	}

	@Override
	public void setReceiver(ILocaleString receiver) {
		dynamicObject.set(RECEIVER, receiver);
	}

	/**
	 * The getter is spelled getTiltle while the setter is setTitle; both use the title key.
	 */
	@Override
	@SimplePropertyAttribute(name = TITLE)
	public ILocaleString getTiltle() {
		return dynamicObject.getLocaleString(TITLE);
	}

	@Override
	public void setTitle(ILocaleString title) {
		dynamicObject.set(TITLE, title);
	}

	@Override
	@SimplePropertyAttribute(name = CONTENT)
	public ILocaleString getContent() {
		return dynamicObject.getLocaleString(CONTENT);
	}

	@Override
	public void setContent(ILocaleString content) {
		dynamicObject.set(CONTENT, content);
	}

	@Override
	@SimplePropertyAttribute(name = STATE)
	public String getState() {
		return dynamicObject.getString(STATE);
	}

	@Override
	public void setState(String state) {
		dynamicObject.set(STATE, state);
	}

	@Override
	@SimplePropertyAttribute(name = MESSAGEIDS)
	public String getMessageIds() {
		return dynamicObject.getString(MESSAGEIDS);
	}

	/**
	 * Does nothing when WfUtils.isNotEmpty is false, so such a value leaves both properties as
	 * they were. Otherwise messageids gets the result of WfUtils.substring with 255, and
	 * messageids_tag gets the whole string. So getMessageIds may differ from what was set, while
	 * getMessageIdsTag returns the value passed in.
	 */
	@Override
	public void setMessageIds(String messageIds) {
		if (WfUtils.isNotEmpty(messageIds)) {
			dynamicObject.set(MESSAGEIDS, WfUtils.substring(messageIds, 255, null));
			dynamicObject.set(MESSAGEIDS_TAG, messageIds);
		}
	}

	@Override
	@SimplePropertyAttribute(name = MESSAGEIDS_TAG)
	public String getMessageIdsTag() {
		return dynamicObject.getString(MESSAGEIDS_TAG);
	}

	/**
	 * Read with getLong into a Long; the getter is spelled getMoitorId and pairs with
	 * setMonitorId.
	 */
	@Override
	@SimplePropertyAttribute(name = MONITORID)
	public Long getMoitorId() {
		return dynamicObject.getLong(MONITORID);
	}

	@Override
	public void setMonitorId(Long monitorId) {
		dynamicObject.set(MONITORID, monitorId);

	}

	@Override
	@SimplePropertyAttribute(name = ALARMRULEID)
	public Long getAlarmRuleId() {
		return dynamicObject.getLong(ALARMRULEID);
	}

	@Override
	public void setAlarmRuleId(Long alarmRuleId) {
		dynamicObject.set(ALARMRULEID, alarmRuleId);
	}

	/**
	 * createdate and modifydate live in the same backing object as the other fields; only
	 * modifydate is copied by getPersistentState.
	 */
	@Override
	@SimplePropertyAttribute(name = CREATEDATE)
	public Date getCreateDate() {
		return dynamicObject.getDate(CREATEDATE);
	}

	@Override
	public void setCreateDate(Date createDate) {
		dynamicObject.set(CREATEDATE, createDate);
	}

	@Override
	@SimplePropertyAttribute(name = MODIFYDATE)
	public Date getModifyDate() {
		return dynamicObject.getDate(MODIFYDATE);
	}

	@Override
	public void setModifyDate(Date modifyDate) {
		dynamicObject.set(MODIFYDATE, modifyDate);

	}
}
