package kd.bos.workflow.engine.impl.bpmn.behavior;

import java.util.List;

import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.engine.delegate.DelegateExecution;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.impl.util.ProcessDefinitionUtil;

/** Behaviour of a task node: the execution leaves the node for the next element of the flow. */
public class TaskActivityBehavior {

	public void execute(DelegateExecution execution) {
		leave((ExecutionEntity) execution);
	}

	protected void leave(ExecutionEntity execution) {
		BpmnModel model = ProcessDefinitionUtil.getBpmnModel(execution.getProcessDefinitionId(), execution.getProcessInstanceId());
		if (model == null) {
			return;
		}
		List<FlowElement> elements = model.getMainProcess().getFlowElements();
		for (int i = 0; i < elements.size() - 1; i++) {
			if (elements.get(i).getId().equals(execution.getActivityId())) {
				((AbstractEntity) execution).getDynamicObject().set("activityid", elements.get(i + 1).getId());
				Context.getCommandContext().getExecutionEntityManager().update(execution);
				return;
			}
		}
	}
}
