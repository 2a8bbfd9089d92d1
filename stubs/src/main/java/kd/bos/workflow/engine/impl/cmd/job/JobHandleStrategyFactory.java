package kd.bos.workflow.engine.impl.cmd.job;

/** Stand-in for the engine's job strategy factory: the source that marks a job as the workflow engine's. */
public class JobHandleStrategyFactory {

	public static String getWFSource() {
		return "wf";
	}
}
