package kd.bos.workflow.engine.impl.context;

import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.workflow.engine.impl.agenda.ActivitiEngineAgenda;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;

/** Stand-in for the engine's context: the command contexts open on this thread, innermost first; the agenda. */
public class Context {
	private static final ActivitiEngineAgenda AGENDA = new ActivitiEngineAgenda();

	public static ActivitiEngineAgenda getAgenda() {
		return AGENDA;
	}

	private static final ThreadLocal<Deque<CommandContext>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

	public static CommandContext getCommandContext() {
		return STACK.get().peek();
	}

	public static void setCommandContext(CommandContext commandContext) {
		STACK.get().push(commandContext);
	}

	public static void removeCommandContext() {
		STACK.get().pop();
	}
}
