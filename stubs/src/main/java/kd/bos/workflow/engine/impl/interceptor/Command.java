package kd.bos.workflow.engine.impl.interceptor;

/** Stand-in for the engine's command: work run by the command executor inside a command context. */
public interface Command<T> {
	T execute(CommandContext commandContext);
}
