/*
 * Carries one configuration read from JSON: process variables, a request context, a lock key, and
 * the target record's entity number, business key, trace number and operation. The nested
 * Variables, ContextParam and LockKey objects take part in equals, hashCode and toString through
 * their own implementations, so two configs match only if every nested object's equals also
 * agrees.
 */
package kd.bos.workflow.engine.impl.cmd.system.entity;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

public class HandlerConfig {
	@JsonProperty("variables")
	private Variables variables;
	/**
	 * The JSON key _requestContext_ fills this field; the annotation fixes the key, so the
	 * capitalised field name plays no part in the mapping.
	 */
	@JsonProperty("_requestContext_")
	private ContextParam Requestcontext;
	/**
	 * Filled from the JSON key _lockKey_.
	 */
	@JsonProperty("_lockKey_")
	private LockKey LockKey;
	@JsonProperty("entityNumber")
	private String entityNumber;
	@JsonProperty("businessKey")
	private String businessKey;
	@JsonProperty("biztraceno")
	private String bizTraceNo;
	/**
	 * Populated from the JSON key submit, not from a key named operation.
	 */
	@JsonProperty("submit")
	private String operation;

	public HandlerConfig() {
	}

	@Override
	public String toString() {
		// Nested objects print through their own toString, while the string fields are quoted.
		return "configEntity{" + "variables=" + variables + ", Requestcontext=" + Requestcontext + ", LockKey="
				+ LockKey + ", entityNumber='" + entityNumber + '\'' + ", businessKey='" + businessKey + '\''
				+ ", bizTraceNo='" + bizTraceNo + '\'' + ", operation='" + operation + '\'' + '}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof HandlerConfig))
			return false;
		HandlerConfig that = (HandlerConfig) o;
		// All seven fields are compared null-safely with Objects.equal, including the three nested
		// objects.
		return Objects.equal(getVariables(), that.getVariables())
				&& Objects.equal(getRequestcontext(), that.getRequestcontext())
				&& Objects.equal(getLockKey(), that.getLockKey())
				&& Objects.equal(getEntityNumber(), that.getEntityNumber())
				&& Objects.equal(getBusinessKey(), that.getBusinessKey())
				&& Objects.equal(getBizTraceNo(), that.getBizTraceNo())
				&& Objects.equal(getOperation(), that.getOperation());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getVariables(), getRequestcontext(), getLockKey(), getEntityNumber(), getBusinessKey(),
				getBizTraceNo(), getOperation());
	}

	public Variables getVariables() {
		return variables;
	}

	public void setVariables(Variables variables) {
		this.variables = variables;
	}

	public ContextParam getRequestcontext() {
		return Requestcontext;
	}

	public void setRequestcontext(ContextParam requestcontext) {
		Requestcontext = requestcontext;
	}

	public LockKey getLockKey() {
		return LockKey;
	}

	public void setLockKey(LockKey lockKey) {
		LockKey = lockKey;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	public String getBusinessKey() {
		return businessKey;
	}

	public void setBusinessKey(String businessKey) {
		this.businessKey = businessKey;
	}

	public String getBizTraceNo() {
		return bizTraceNo;
	}

	public void setBizTraceNo(String bizTraceNo) {
		this.bizTraceNo = bizTraceNo;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

}
