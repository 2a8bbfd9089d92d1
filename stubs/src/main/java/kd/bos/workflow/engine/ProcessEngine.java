package kd.bos.workflow.engine;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;

/** Stand-in for the workflow engine: its configuration. */
public class ProcessEngine {
	private final ProcessEngineConfigurationImpl configuration = new ProcessEngineConfigurationImpl();

	public ProcessEngineConfigurationImpl getProcessEngineConfiguration() {
		return configuration;
	}
}
