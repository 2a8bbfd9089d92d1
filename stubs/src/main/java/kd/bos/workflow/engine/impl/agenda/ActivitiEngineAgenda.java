package kd.bos.workflow.engine.impl.agenda;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.host.Registry;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.delegate.ActivityBehavior;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.impl.util.ProcessDefinitionUtil;

/**
 * Stand-in for the engine's agenda, run at once: the flow goes from node to node in the order of the
 * definition's elements. A user or audit task waits as an active row of t_wf_task; a node whose type has a
 * behaviour registered as behavior.&lt;type&gt; (constructed with the node) runs it, and the behaviour
 * leaves the node; any other node is passed. After the last node the process instance ends; a definition
 * without a model has no flow to follow. Each node reached is a row of t_wf_hiactinst, ended when the flow
 * leaves it.
 */
public class ActivitiEngineAgenda {

	/** The execution leaves its node for the next one. */
	public void planTakeOutgoingSequenceFlowsOperation(ExecutionEntity execution, boolean evaluateConditions) {
		DB.update("update t_wf_hiactinst set fendtime = ? where fexecutionid = ? and factid = ? and fendtime is null", new Date(),
				execution.getId(), execution.getActivityId());
		BpmnModel model = ProcessDefinitionUtil.getBpmnModel(execution.getProcessDefinitionId(), execution.getProcessInstanceId());
		List<FlowElement> elements = model == null ? new ArrayList<>() : model.getMainProcess().getFlowElements();
		for (int i = 0; i < elements.size(); i++) {
			if (elements.get(i).getId().equals(execution.getActivityId())) {
				if (i == elements.size() - 1) {
					end(execution);
				} else {
					((AbstractEntity) execution).getDynamicObject().set("activityid", elements.get(i + 1).getId());
					Context.getCommandContext().getExecutionEntityManager().update(execution);
					planContinueProcessOperation(execution);
				}
				return;
			}
		}
	}

	/** The execution reaches its node. */
	public void planContinueProcessOperation(ExecutionEntity execution) {
		FlowElement element = execution.getCurrentFlowElement();
		String type = element.getClass().getSimpleName();
		Long taskId = element instanceof UserTask ? DB.genGlobalLongId() : null;
		DB.update("insert into t_wf_hiactinst (fid, fprocinstid, factid, factname, facttype, fexecutionid, ftaskid, fbusinesskey,"
				+ " fentitynumber, fstarttime) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", DB.genGlobalLongId(),
				execution.getProcessInstanceId(), element.getId(), element.getName(), type, execution.getId(), taskId,
				execution.getBusinessKey(), execution.getEntityNumber(), new Date());
		List<String> behaviors = Registry.list("behavior." + type);
		if (!behaviors.isEmpty()) {
			try {
				((ActivityBehavior) Class.forName(behaviors.get(0)).getConstructor(element.getClass()).newInstance(element))
						.execute(execution);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		} else if (taskId != null) {
			DB.update("insert into t_wf_task (fid, fbusinesskey, fentitynumber, fbillno, fcategory, factive, ftaskdefinitionkey,"
					+ " fprocessinstanceid, fprocessdefinitionid) values (?, ?, ?, ?, ?, true, ?, ?, ?)", taskId,
					execution.getBusinessKey(), execution.getEntityNumber(), execution.getBillNo(), type, element.getId(),
					execution.getProcessInstanceId(), execution.getProcessDefinitionId());
			System.out.println("task " + taskId + " created at " + element.getId() + " (" + type + ")");
		} else {
			planTakeOutgoingSequenceFlowsOperation(execution, true);
		}
	}

	private void end(ExecutionEntity execution) {
		DB.update("update t_wf_hiprocinst set fendtime = ? where fid = ?", new Date(), execution.getProcessInstanceId());
		Context.getCommandContext().getExecutionEntityManager().delete(execution.getId());
		System.out.println("process instance " + execution.getProcessInstanceId() + " ended");
	}
}
