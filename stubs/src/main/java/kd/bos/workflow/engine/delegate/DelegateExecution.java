package kd.bos.workflow.engine.delegate;

/** Stand-in for the engine's execution as behaviours see it. */
public interface DelegateExecution extends VariableScope {
	Object getVariableLocal(String name);

	void setVariableLocal(String name, Object value);
}
