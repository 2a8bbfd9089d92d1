package kd.bos.workflow.devops.entity;

import java.util.Date;

import kd.bos.workflow.engine.impl.persistence.entity.Entity;

/**
 * 平台任务消息队列管理: one test job sent through the schedule service and MQ, and what became of
 * it.
 */
public interface MsgJobToMqEntity extends Entity {

	String getAppId();

	void setAppId(String appId);

	/**
	 * "unfinish" while the job is on its way, "complete" once it ran, "error" when it failed.
	 */
	String getState();

	void setState(String state);

	String getErrorCode();

	void setErrorCode(String errorCode);

	void setErrorInfo(String errorInfo);

	String getErrorInfoTag();

	void setErrorInfoTag(String errorInfoTag);

	/**
	 * Empty until the job is classified: "success", or "error" once the check found it faulty.
	 */
	String getErrorType();

	void setErrorType(String errorType);

	Date getStartDate();

	void setStartDate(Date startDate);

	void setEndDate(Date endDate);

	/**
	 * The id of the alarm monitor that was open when this job was sent, or null.
	 */
	Long getParentId();

	void setParentId(Long parentId);
}
