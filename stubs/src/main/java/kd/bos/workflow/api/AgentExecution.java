package kd.bos.workflow.api;

/** Stand-in for the engine's execution as the public API shows it: its id and its process's variables. */
public interface AgentExecution {
	Long getId();

	Object getVariable(String name);

	void setVariable(String name, Object value);
}
