package kd.bos.workflow.engine.impl.cmd.system;

import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.runtime.ExecuteJob;
import kd.bos.workflow.exception.WFEngineException;

/** Stand-in for the engine's alarm to the workflow admins: the message is printed. */
public class SendMessageToAdminsCmd implements Command<Void> {
	private final WFEngineException exception;

	public SendMessageToAdminsCmd(ExecuteJob job, boolean suspended, WFEngineException exception) {
		this.exception = exception;
	}

	@Override
	public Void execute(CommandContext commandContext) {
		System.out.println("message to the workflow admins: " + exception.getMessage());
		return null;
	}
}
