/*
 * Template for task completion commands. execute loads the task by id and rejects a missing or
 * suspended task; only then does it call the subclass's two-argument execute with the loaded task.
 * Subclasses supply the completion itself and the message used for a suspended task.
 */
package kd.bos.workflow.engine.impl.cmd.task;

import java.io.Serializable;

import kd.bos.exception.KDBizException;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.management.ManagementConstants;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntityManager;

/** Base of the task completions: loads the task, refuses a missing or suspended one, then completes it. */
public abstract class AbstractCompleteTaskCmd implements Command<String>, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Part of the serialized command state, because the field is not transient.
	 */
	protected Long taskId;

	protected AbstractCompleteTaskCmd(Long taskId) {
		this.taskId = taskId;
	}

	@Override
	public String execute(CommandContext commandContext) {
		TaskEntity task = ((TaskEntityManager) commandContext.getEntityManager(TaskEntityManager.class)).findById(taskId);
		if (task == null) {
			throw new KDBizException(String.format("task %s does not exist", taskId));
		}
		// The constant's code goes first, so a null suspension state counts as not suspended
		// instead of throwing.
		if (ManagementConstants.SUSPENDED.getStateCode().equals(task.getSuspensionState())) {
			throw new KDBizException(getSuspendedTaskException());
		}
		// Subclasses receive a task that exists and is not suspended.
		return execute(commandContext, task);
	}

	protected abstract String execute(CommandContext commandContext, TaskEntity task);

	protected abstract String getSuspendedTaskException();
}
