package kd.bos.workflow.api;

/** Stand-in for the engine's execution as the public API shows it. */
public interface AgentExecution {
	Long getId();
}
