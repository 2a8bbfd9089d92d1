package kd.bos.workflow.engine.impl.persistence.entity.history;

import kd.bos.workflow.engine.impl.persistence.entity.Entity;

/** A process instance of a bill (its history). */
public interface HistoricProcessInstanceEntity extends Entity {
	Long getProcessInstanceId();

	void setProcessInstanceId(Long processInstanceId);

	Long getProcessDefinitionId();

	void setProcessDefinitionId(Long processDefinitionId);

	String getBusinessKey();

	void setBusinessKey(String businessKey);

	String getEntityNumber();

	void setEntityNumber(String entityNumber);

	java.util.Date getCreateDate();

	void setCreateDate(java.util.Date createDate);

	java.util.Date getEndTime();

	void setEndTime(java.util.Date endTime);

	/** How the instance ended ("20": withdrawn), null while it runs. */
	String getEndType();

}
