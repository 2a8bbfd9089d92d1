package kd.bos.workflow.engine.impl.persistence.entity.task;

import kd.bos.workflow.engine.impl.persistence.entity.Entity;

/** Stand-in for the engine's task. */
public interface TaskEntity extends Entity {
	String getCategory();

	Long getProcessDefinitionId();

	Long getProcessInstanceId();

	String getTaskDefinitionKey();

	String getEntityNumber();

	String getBusinessKey();

	String getBillNo();

	String getSuspensionState();

	void setTransientVariable(String name, Object value);

	void removeTransientVariable(String name);
}
