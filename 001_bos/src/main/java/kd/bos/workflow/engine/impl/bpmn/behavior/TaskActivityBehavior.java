package kd.bos.workflow.engine.impl.bpmn.behavior;

import kd.bos.workflow.engine.delegate.DelegateExecution;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.delegate.ActivityBehavior;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;

/** Behaviour of a task node: the execution leaves the node for the next element of the flow. */
public class TaskActivityBehavior implements ActivityBehavior {

	@Override
	public void execute(DelegateExecution execution) {
		leave((ExecutionEntity) execution);
	}

	protected void leave(ExecutionEntity execution) {
		Context.getAgenda().planTakeOutgoingSequenceFlowsOperation(execution, true);
	}
}
