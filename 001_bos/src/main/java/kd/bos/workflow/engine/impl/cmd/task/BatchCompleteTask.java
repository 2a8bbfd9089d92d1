/*
 * Completes an already loaded task through the engine's TaskHelper, adding a comment first when
 * asked. Answers with a JSON object holding success true and the task id.
 */
package kd.bos.workflow.engine.impl.cmd.task;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.impl.util.TaskHelper;

/** Completes an audit-type task: its comment (unless addComment is false), then the task; answers success as JSON. */
public class BatchCompleteTask implements Command<String> {
	private final TaskEntity task;
	private final Long userId;
	private final Map<String, Object> variables;
	/**
	 * Only Boolean.TRUE adds the comment; null counts as false.
	 */
	private final Boolean addComment;

	public BatchCompleteTask(TaskEntity task, Long userId, Map<String, Object> variables, Boolean addComment, Boolean sync) {
		this.task = task;
		this.userId = userId;
		this.variables = variables;
		this.addComment = addComment;
	}

	@Override
	public String execute(CommandContext commandContext) {
		TaskHelper taskHelper = commandContext.getProcessEngineConfiguration().getTaskHelper();
		if (Boolean.TRUE.equals(addComment)) {
			taskHelper.addComment(task.getId(), task.getProcessInstanceId(), userId, null, variables);
		}
		// An exception here propagates, so the success answer is built only after completion
		// returns.
		taskHelper.CompleteTask(task, userId, variables, true);
		JSONObject result = new JSONObject();
		result.put("success", Boolean.TRUE);
		result.put("taskId", task.getId());
		return result.toJSONString();
	}
}
