/*
 * Declares only accessors that a job is read and written through: its identity, its process and
 * entity, its handler and configuration, retry and lock data, and the trace and outcome of a run.
 */
package kd.bos.workflow.engine.runtime;

/** Stand-in for the engine's executable job: the fields that every kind of job (workflow, dead-letter, event-centre) carries. */
public interface ExecuteJob {
	String getBusinessKey();

	void setBusinessKey(String businessKey);

	String getOperation();

	void setOperation(String operation);

	String getJobType();

	void setJobType(String jobType);

	String getJobHandlerType();

	void setJobHandlerType(String jobHandlerType);

	Long getExecutionId();

	void setExecutionId(Long executionId);

	String getJobHandlerConfiguration();

	void setJobHandlerConfiguration(String jobHandlerConfiguration);

	Long getProcessInstanceId();

	void setProcessInstanceId(Long processInstanceId);

	Long getProcessDefinitionId();

	void setProcessDefinitionId(Long processDefinitionId);

	String getEntityNumber();

	void setEntityNumber(String entityNumber);

	String getLockOwnerId();

	void setLockOwnerId(String lockOwnerId);

	Integer getRetries();

	void setRetries(Integer retries);

	String getElementId();

	void setElementId(String elementId);

	String getRepeat();

	void setRepeat(String repeat);

	java.util.Date getDuedate();

	void setDuedate(java.util.Date duedate);

	Long getSrcJobId();

	void setSrcJobId(Long srcJobId);

	String getRootTraceNo();

	void setRootTraceNo(String rootTraceNo);

	String getSource();

	void setSource(String source);

	String getExecutor();

	void setExecutor(String executor);

	Boolean isSuccess();

	void setSuccess(Boolean success);

	java.util.Date getEndTime();

	void setEndTime(java.util.Date endTime);

	Long getDuration();

	void setDuration(Long duration);

	String getState();

	void setState(String state);

	Long getRootJobId();

	void setRootJobId(Long rootJobId);

	String getBizTraceNo();

	void setBizTraceNo(String bizTraceNo);

	String getExceptionMessage();

	void setExceptionMessage(String exceptionMessage);

	java.util.Date getCreateDate();

	void setCreateDate(java.util.Date createDate);

	void setLockExpirationTime(java.util.Date lockExpirationTime);

	String getBizKey();

	void setBizKey(String bizKey);

	String getSrcTraceId();

	void setSrcTraceId(String srcTraceId);

	Long getRootEventInstId();

	void setRootEventInstId(Long rootEventInstId);

	String getAppNumForSubApp();

	void setAppNumForSubApp(String appNumForSubApp);

	Long getId();

	void setId(Long id);
}
