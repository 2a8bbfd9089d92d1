package kd.bos.workflow.engine.impl.jobexecutor;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.cmd.entity.SaveEntityCmd;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.runtime.ExecuteJob;
import kd.bos.workflow.exception.WFEngineException;

/**
 * Decides what becomes of a failed job: while it has retries left it keeps one less and its failure,
 * and is returned; with none left it is moved to the dead letters, and the dead letter is returned.
 */
public class FailedJobCommandFactory {
	private final ProcessEngineConfigurationImpl processEngineConfiguration;

	public FailedJobCommandFactory(ProcessEngineConfigurationImpl processEngineConfiguration) {
		this.processEngineConfiguration = processEngineConfiguration;
	}

	public Command<Object> getCommand(ExecuteJob job, WFEngineException exception) {
		return commandContext -> {
			int retries = job.getRetries() == null ? 0 : job.getRetries() - 1;
			if (retries <= 0) {
				return processEngineConfiguration.getJobManager().moveJobToDeadLetterJob(job, exception);
			}
			job.setRetries(retries);
			job.setExceptionMessage(exception.getMessage());
			new SaveEntityCmd(job).execute(commandContext);
			return job;
		};
	}
}
