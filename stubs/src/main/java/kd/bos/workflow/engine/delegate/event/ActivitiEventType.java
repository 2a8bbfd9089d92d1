package kd.bos.workflow.engine.delegate.event;

/** Stand-in for the engine's event types that the parts name. */
public enum ActivitiEventType {
	JOB_EXECUTION_FAILURE
}
