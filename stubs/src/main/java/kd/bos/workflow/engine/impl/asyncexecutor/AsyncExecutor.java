package kd.bos.workflow.engine.impl.asyncexecutor;

/** Stand-in for the engine's async job executor: the owner name its job locks carry. */
public class AsyncExecutor {
	private String lockOwner = "host";

	public String getLockOwner() {
		return lockOwner;
	}
}
