package kd.bos.workflow.engine.impl.persistence.entity.job;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

/** Stand-in for the engine's job record: every field is a column of the job's table (lower-case name). */
public abstract class AbstractJobEntityImpl extends AbstractEntity implements AbstractJobEntity {

	protected AbstractJobEntityImpl(String entityName) {
		super(entityName);
	}

	protected AbstractJobEntityImpl(DynamicObject dynamicObject) {
		super(dynamicObject);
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
	public String getOperation() {
		return (String) dynamicObject.get("operation");
	}

	@Override
	public void setOperation(String operation) {
		dynamicObject.set("operation", operation);
	}

	@Override
	public String getJobType() {
		return (String) dynamicObject.get("jobtype");
	}

	@Override
	public void setJobType(String jobType) {
		dynamicObject.set("jobtype", jobType);
	}

	@Override
	public String getJobHandlerType() {
		return (String) dynamicObject.get("jobhandlertype");
	}

	@Override
	public void setJobHandlerType(String jobHandlerType) {
		dynamicObject.set("jobhandlertype", jobHandlerType);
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
	public String getJobHandlerConfiguration() {
		return (String) dynamicObject.get("jobhandlerconfiguration");
	}

	@Override
	public void setJobHandlerConfiguration(String jobHandlerConfiguration) {
		dynamicObject.set("jobhandlerconfiguration", jobHandlerConfiguration);
	}

	@Override
	public Long getProcessInstanceId() {
		return toLong(dynamicObject.get("processinstanceid"));
	}

	@Override
	public void setProcessInstanceId(Long processInstanceId) {
		dynamicObject.set("processinstanceid", processInstanceId);
	}

	@Override
	public Long getProcessDefinitionId() {
		return toLong(dynamicObject.get("processdefinitionid"));
	}

	@Override
	public void setProcessDefinitionId(Long processDefinitionId) {
		dynamicObject.set("processdefinitionid", processDefinitionId);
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
	public String getLockOwnerId() {
		return (String) dynamicObject.get("lockownerid");
	}

	@Override
	public void setLockOwnerId(String lockOwnerId) {
		dynamicObject.set("lockownerid", lockOwnerId);
	}

	@Override
	public Integer getRetries() {
		return toInteger(dynamicObject.get("retries"));
	}

	@Override
	public void setRetries(Integer retries) {
		dynamicObject.set("retries", retries);
	}

	@Override
	public String getElementId() {
		return (String) dynamicObject.get("elementid");
	}

	@Override
	public void setElementId(String elementId) {
		dynamicObject.set("elementid", elementId);
	}

	@Override
	public String getRepeat() {
		return (String) dynamicObject.get("repeat");
	}

	@Override
	public void setRepeat(String repeat) {
		dynamicObject.set("repeat", repeat);
	}

	@Override
	public java.util.Date getDuedate() {
		return (java.util.Date) dynamicObject.get("duedate");
	}

	@Override
	public void setDuedate(java.util.Date duedate) {
		dynamicObject.set("duedate", duedate);
	}

	@Override
	public Long getSrcJobId() {
		return toLong(dynamicObject.get("srcjobid"));
	}

	@Override
	public void setSrcJobId(Long srcJobId) {
		dynamicObject.set("srcjobid", srcJobId);
	}

	@Override
	public String getRootTraceNo() {
		return (String) dynamicObject.get("roottraceno");
	}

	@Override
	public void setRootTraceNo(String rootTraceNo) {
		dynamicObject.set("roottraceno", rootTraceNo);
	}

	@Override
	public String getSource() {
		return (String) dynamicObject.get("source");
	}

	@Override
	public void setSource(String source) {
		dynamicObject.set("source", source);
	}

	@Override
	public String getExecutor() {
		return (String) dynamicObject.get("executor");
	}

	@Override
	public void setExecutor(String executor) {
		dynamicObject.set("executor", executor);
	}

	@Override
	public Boolean isSuccess() {
		return toBoolean(dynamicObject.get("success"));
	}

	@Override
	public void setSuccess(Boolean success) {
		dynamicObject.set("success", success);
	}

	@Override
	public java.util.Date getEndTime() {
		return (java.util.Date) dynamicObject.get("endtime");
	}

	@Override
	public void setEndTime(java.util.Date endTime) {
		dynamicObject.set("endtime", endTime);
	}

	@Override
	public Long getDuration() {
		return toLong(dynamicObject.get("duration"));
	}

	@Override
	public void setDuration(Long duration) {
		dynamicObject.set("duration", duration);
	}

	@Override
	public String getState() {
		return (String) dynamicObject.get("state");
	}

	@Override
	public void setState(String state) {
		dynamicObject.set("state", state);
	}

	@Override
	public Long getRootJobId() {
		return toLong(dynamicObject.get("rootjobid"));
	}

	@Override
	public void setRootJobId(Long rootJobId) {
		dynamicObject.set("rootjobid", rootJobId);
	}

	@Override
	public String getBizTraceNo() {
		return (String) dynamicObject.get("biztraceno");
	}

	@Override
	public void setBizTraceNo(String bizTraceNo) {
		dynamicObject.set("biztraceno", bizTraceNo);
	}

	@Override
	public String getExceptionMessage() {
		return (String) dynamicObject.get("exceptionmessage");
	}

	@Override
	public void setExceptionMessage(String exceptionMessage) {
		dynamicObject.set("exceptionmessage", exceptionMessage);
	}

	@Override
	public java.util.Date getCreateDate() {
		return (java.util.Date) dynamicObject.get("createdate");
	}

	@Override
	public void setCreateDate(java.util.Date createDate) {
		dynamicObject.set("createdate", createDate);
	}

	@Override
	public void setLockExpirationTime(java.util.Date lockExpirationTime) {
		dynamicObject.set("lockexpirationtime", lockExpirationTime);
	}

	@Override
	public String getBizKey() {
		return (String) dynamicObject.get("bizkey");
	}

	@Override
	public void setBizKey(String bizKey) {
		dynamicObject.set("bizkey", bizKey);
	}

	@Override
	public String getSrcTraceId() {
		return (String) dynamicObject.get("srctraceid");
	}

	@Override
	public void setSrcTraceId(String srcTraceId) {
		dynamicObject.set("srctraceid", srcTraceId);
	}

	@Override
	public Long getRootEventInstId() {
		return toLong(dynamicObject.get("rooteventinstid"));
	}

	@Override
	public void setRootEventInstId(Long rootEventInstId) {
		dynamicObject.set("rooteventinstid", rootEventInstId);
	}

	@Override
	public String getAppNumForSubApp() {
		return (String) dynamicObject.get("appnumforsubapp");
	}

	@Override
	public void setAppNumForSubApp(String appNumForSubApp) {
		dynamicObject.set("appnumforsubapp", appNumForSubApp);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + dynamicObject;
	}
}
