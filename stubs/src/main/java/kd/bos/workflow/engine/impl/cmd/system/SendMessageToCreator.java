package kd.bos.workflow.engine.impl.cmd.system;

import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.job.DeadLetterJobEntity;
import kd.bos.workflow.engine.runtime.ExecuteJob;
import kd.bos.workflow.exception.WFEngineException;

/** Stand-in for the engine's message to the creator of a failed job: the message is printed. */
public class SendMessageToCreator implements Command<Void> {
	private final ExecuteJob job;
	private final WFEngineException exception;

	public SendMessageToCreator(ExecuteJob job, DeadLetterJobEntity deadLetter, WFEngineException exception) {
		this.job = job;
		this.exception = exception;
	}

	@Override
	public Void execute(CommandContext commandContext) {
		System.out.println("message to the creator of job " + job.getId() + ": " + exception.getMessage());
		return null;
	}
}
