/*
 * Backs a historic process instance with a DynamicObject of entity wf_hiprocinst. Each getter
 * reads, and each setter writes, one field of that object. The process instance id is the row's
 * own id. The no-argument constructor starts on a fresh object of the entity; the other wraps one
 * that is already loaded.
 */
package kd.bos.workflow.engine.impl.persistence.entity.history;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

/** A process instance of a bill (its history; its id is the process instance id). Stored in entity wf_hiprocinst. */
public class HistoricProcessInstanceEntityImpl extends AbstractEntity implements HistoricProcessInstanceEntity {
	/**
	 * Also the name the history managers query, through getEntityName.
	 */
	public static final String ENTITY = "wf_hiprocinst";

	public HistoricProcessInstanceEntityImpl() {
		super(ENTITY);
	}

	public HistoricProcessInstanceEntityImpl(DynamicObject dynamicObject) {
		super(dynamicObject);
	}

	@Override
	public Long getProcessInstanceId() {
		// There is no separate field, so setProcessInstanceId changes the row id as well.
		return getId();
	}

	@Override
	public void setProcessInstanceId(Long processInstanceId) {
		setId(processInstanceId);
	}

	@Override
	public String getEndType() {
		// Read only here: no setter in this class writes endtype.
		return (String) dynamicObject.get("endtype");
	}

	@Override
	public Long getProcessDefinitionId() {
		// The stored value goes through toLong before it is returned.
		return toLong(dynamicObject.get("procdefid"));
	}

	@Override
	public void setProcessDefinitionId(Long processDefinitionId) {
		dynamicObject.set("procdefid", processDefinitionId);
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
	public java.util.Date getCreateDate() {
		// The cast needs the stored value to be a java.util.Date or null; anything else throws
		// ClassCastException. The same holds for getEndTime.
		return (java.util.Date) dynamicObject.get("createdate");
	}

	@Override
	public void setCreateDate(java.util.Date createDate) {
		dynamicObject.set("createdate", createDate);
	}

	@Override
	public java.util.Date getEndTime() {
		return (java.util.Date) dynamicObject.get("endtime");
	}

	@Override
	public void setEndTime(java.util.Date endTime) {
		dynamicObject.set("endtime", endTime);
	}

}
