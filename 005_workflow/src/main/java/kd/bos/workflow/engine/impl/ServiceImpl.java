package kd.bos.workflow.engine.impl;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.interceptor.CommandExecutor;

/**
 * Base of the engine's services: each runs its commands through the command executor of the
 * engine configuration it is built with.
 */
public class ServiceImpl {

	protected ProcessEngineConfigurationImpl processEngineConfiguration;
	protected CommandExecutor commandExecutor;

	public ServiceImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
		this.processEngineConfiguration = processEngineConfiguration;
		this.commandExecutor = processEngineConfiguration.getCommandExecutor();
	}
}
