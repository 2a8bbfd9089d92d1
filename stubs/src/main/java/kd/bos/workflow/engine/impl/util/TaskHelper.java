package kd.bos.workflow.engine.impl.util;

import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;

/**
 * Stand-in for the engine's task helper: comments are rows of t_wf_comment; completing a task marks it
 * inactive and completed, keeps the variables as the process instance's and hands them to its execution,
 * which moves the flow on (the engine's agenda).
 */
public class TaskHelper {

	/** Rejection needs no variables beyond the caller's here. */
	public void wrapBackToRejectVariables(CommandContext commandContext, TaskEntity task, Map<String, Object> variables) {
	}

	public void addComment(Long taskId, Long processInstanceId, Long userId, Object type, Map<String, Object> variables) {
		DB.update("insert into t_wf_comment (fid, ftaskid, fprocinstid, fuserid, fdecision, fdecisiontype, fmessage, ftime)"
				+ " values (?, ?, ?, ?, ?, ?, ?, current_timestamp)", DB.genGlobalLongId(), taskId, processInstanceId, userId,
				variables == null ? null : variables.get("auditNumber"), variables == null ? null : variables.get("auditType"),
				variables == null || variables.get("auditMessage") == null ? null : String.valueOf(variables.get("auditMessage")));
	}

	public void CompleteTask(TaskEntity task, Long userId, Map<String, Object> variables, boolean sync) {
		DB.update("update t_wf_task set factive = false, fhandlestate = 'completed' where fid = ?", task.getId());
		System.out.println("task " + task.getId() + " completed by " + userId);
		List<ExecutionEntity> executions = Context.getCommandContext().getExecutionEntityManager()
				.findByQueryFilters(new QFilter[] { new QFilter("processinstanceid", "=", task.getProcessInstanceId()) });
		if (executions.isEmpty()) {
			return;
		}
		ExecutionEntity execution = executions.get(0);
		if (variables != null) {
			variables.forEach((name, value) -> {
				execution.setVariable(name, value);
				execution.setVariableLocal(name, value);
			});
		}
		Context.getAgenda().planTakeOutgoingSequenceFlowsOperation(execution, true);
	}
}
