package kd.bos.workflow.engine.delegate;

/** Stand-in for the engine's variable scope: named values that conditions read. */
public interface VariableScope {
	Object getVariable(String name);
}
