package kd.bos.workflow.engine.impl.delegate;

import kd.bos.workflow.engine.delegate.DelegateExecution;

/** Stand-in for the engine's node behaviour: what runs when the flow reaches a node. */
public interface ActivityBehavior {
	void execute(DelegateExecution execution);
}
