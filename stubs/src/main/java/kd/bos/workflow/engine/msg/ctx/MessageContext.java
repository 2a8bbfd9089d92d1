package kd.bos.workflow.engine.msg.ctx;

/** Stand-in for the engine's message context: the process and bill a message comes from. */
public class MessageContext {
	private Long processInstanceId;
	private Long startUserId;
	private String entityNumber;
	private String entityName;
	private String businessKey;
	private boolean immediatelyRetry;

	public Long getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(Long processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public Long getStartUserId() {
		return startUserId;
	}

	public void setStartUserId(Long startUserId) {
		this.startUserId = startUserId;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getBusinessKey() {
		return businessKey;
	}

	public void setBusinessKey(String businessKey) {
		this.businessKey = businessKey;
	}

	public boolean isImmediatelyRetry() {
		return immediatelyRetry;
	}

	public void setImmediatelyRetry(boolean immediatelyRetry) {
		this.immediatelyRetry = immediatelyRetry;
	}

}
