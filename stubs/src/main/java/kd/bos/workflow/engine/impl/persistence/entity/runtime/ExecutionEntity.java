package kd.bos.workflow.engine.impl.persistence.entity.runtime;

import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.engine.delegate.DelegateExecution;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;

/** Stand-in for the engine's execution (a path through a process instance). */
public interface ExecutionEntity extends DelegateExecution, AgentExecution, Entity {
	Long getId();

	Long getProcessInstanceId();

	Long getProcessDefinitionId();

	String getBillNo();

	String getBusinessKey();

	String getEntityNumber();

	String getProcessType();

	String getSuspensionState();

	ExecutionEntity getSuperExecution();

	String getActivityId();

	FlowElement getCurrentFlowElement();
}
