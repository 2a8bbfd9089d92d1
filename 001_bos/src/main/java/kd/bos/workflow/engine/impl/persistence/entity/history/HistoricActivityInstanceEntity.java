/*
 * Defines the accessors of an activity history record. These cover the process instance, execution
 * and task it belongs to, plus a parent task. They also cover the activity's id, name and type,
 * source and target ids, and a join flag. Finally come the bill's business key and entity number
 * and the activity's start and end times. Each getter pairs with a setter of the same type.
 */
package kd.bos.workflow.engine.impl.persistence.entity.history;

import kd.bos.workflow.engine.impl.persistence.entity.Entity;

/** A finished or running activity of a process instance (its history). */
public interface HistoricActivityInstanceEntity extends Entity {
	Long getProcessInstanceId();

	void setProcessInstanceId(Long processInstanceId);

	Long getExecutionId();

	void setExecutionId(Long executionId);

	String getActivityId();

	void setActivityId(String activityId);

	String getActivityName();

	void setActivityName(String activityName);

	String getActivityType();

	void setActivityType(String activityType);

	Long getTaskId();

	void setTaskId(Long taskId);

	Long getParentTaskId();

	void setParentTaskId(Long parentTaskId);

	Long getSourceId();

	void setSourceId(Long sourceId);

	Long getTargetId();

	void setTargetId(Long targetId);

	String getJoinFlag();

	void setJoinFlag(String joinFlag);

	String getBusinessKey();

	void setBusinessKey(String businessKey);

	String getEntityNumber();

	void setEntityNumber(String entityNumber);

	java.util.Date getStartTime();

	void setStartTime(java.util.Date startTime);

	java.util.Date getEndTime();

	void setEndTime(java.util.Date endTime);

}
