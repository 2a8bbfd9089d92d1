/*
 * Implements the activity history record over a DynamicObject of entity wf_hiactinst, with no
 * state of its own. Each getter reads one property by name and each setter writes it unchecked. Id
 * properties are converted by the inherited toLong. String and date properties are cast directly,
 * so a stored value of another type fails with ClassCastException.
 */
package kd.bos.workflow.engine.impl.persistence.entity.history;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

/** A finished or running activity of a process instance (its history). Stored in entity wf_hiactinst. */
public class HistoricActivityInstanceEntityImpl extends AbstractEntity implements HistoricActivityInstanceEntity {
	/**
	 * Entity name that the no-argument constructor passes to AbstractEntity to create a fresh
	 * object.
	 */
	public static final String ENTITY = "wf_hiactinst";

	public HistoricActivityInstanceEntityImpl() {
		super(ENTITY);
	}

	/**
	 * Wraps an existing object, whose property names must match the ones used below.
	 */
	public HistoricActivityInstanceEntityImpl(DynamicObject dynamicObject) {
		super(dynamicObject);
	}

	@Override
	public Long getProcessInstanceId() {
		// Id getters use toLong instead of a cast, as every Long getter in this class does.
		return toLong(dynamicObject.get("procinstid"));
	}

	@Override
	public void setProcessInstanceId(Long processInstanceId) {
		dynamicObject.set("procinstid", processInstanceId);
	}

	@Override
	public Long getExecutionId() {
		return toLong(dynamicObject.get("executionid"));
	}

	@Override
	public void setExecutionId(Long executionId) {
		dynamicObject.set("executionid", executionId);
	}

	@Override
	public String getActivityId() {
		// String getters cast directly; a null property gives null.
		return (String) dynamicObject.get("actid");
	}

	@Override
	public void setActivityId(String activityId) {
		dynamicObject.set("actid", activityId);
	}

	@Override
	public String getActivityName() {
		return (String) dynamicObject.get("actname");
	}

	@Override
	public void setActivityName(String activityName) {
		dynamicObject.set("actname", activityName);
	}

	@Override
	public String getActivityType() {
		return (String) dynamicObject.get("acttype");
	}

	@Override
	public void setActivityType(String activityType) {
		dynamicObject.set("acttype", activityType);
	}

	@Override
	public Long getTaskId() {
		return toLong(dynamicObject.get("taskid"));
	}

	@Override
	public void setTaskId(Long taskId) {
		dynamicObject.set("taskid", taskId);
	}

	@Override
	public Long getParentTaskId() {
		return toLong(dynamicObject.get("parenttaskid"));
	}

	@Override
	public void setParentTaskId(Long parentTaskId) {
		dynamicObject.set("parenttaskid", parentTaskId);
	}

	@Override
	public Long getSourceId() {
		// sourceid and targetid are stored and returned as given; this class gives them no
		// meaning.
		return toLong(dynamicObject.get("sourceid"));
	}

	@Override
	public void setSourceId(Long sourceId) {
		dynamicObject.set("sourceid", sourceId);
	}

	@Override
	public Long getTargetId() {
		return toLong(dynamicObject.get("targetid"));
	}

	@Override
	public void setTargetId(Long targetId) {
		dynamicObject.set("targetid", targetId);
	}

	@Override
	public String getJoinFlag() {
		// joinflag is passed through as stored.
		return (String) dynamicObject.get("joinflag");
	}

	@Override
	public void setJoinFlag(String joinFlag) {
		dynamicObject.set("joinflag", joinFlag);
	}

	@Override
	public String getBusinessKey() {
		return (String) dynamicObject.get("businesskey");
	}

	@Override
	public void setBusinessKey(String businessKey) {
		dynamicObject.set("businesskey", businessKey);
	}

	@Override
	public String getEntityNumber() {
		return (String) dynamicObject.get("entitynumber");
	}

	@Override
	public void setEntityNumber(String entityNumber) {
		dynamicObject.set("entitynumber", entityNumber);
	}

	@Override
	public java.util.Date getStartTime() {
		// Date getters cast to java.util.Date; a null property gives null.
		return (java.util.Date) dynamicObject.get("starttime");
	}

	@Override
	public void setStartTime(java.util.Date startTime) {
		dynamicObject.set("starttime", startTime);
	}

	@Override
	public java.util.Date getEndTime() {
		return (java.util.Date) dynamicObject.get("endtime");
	}

	@Override
	public void setEndTime(java.util.Date endTime) {
		// Setters do no checks, so an end time earlier than the start time is stored as given.
		dynamicObject.set("endtime", endTime);
	}

}
