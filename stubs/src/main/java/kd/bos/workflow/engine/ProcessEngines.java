package kd.bos.workflow.engine;

/** Stand-in for the engine registry: one engine for the run. */
public class ProcessEngines {
	private static final ProcessEngine ENGINE = new ProcessEngine();

	public static ProcessEngine getDefaultProcessEngine() {
		return ENGINE;
	}
}
