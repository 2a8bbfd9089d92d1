package kd.bos.workflow.engine.impl.cfg;

import kd.bos.bec.engine.asyncexecutor.EvtJobManager;
import kd.bos.workflow.engine.delegate.event.ActivitiEventDispatcher;
import kd.bos.workflow.engine.impl.asyncexecutor.JobManager;
import kd.bos.workflow.engine.impl.interceptor.CommandExecutor;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntityManager;
import kd.bos.workflow.engine.impl.util.TaskHelper;
import kd.bos.workflow.engine.runtime.Clock;

/**
 * Stand-in for the workflow engine's configuration, handed to the engine's entity managers: the command
 * executor, clock, job managers and helpers.
 */
public class ProcessEngineConfigurationImpl {
	private final CommandExecutor commandExecutor = new CommandExecutor(this);
	private final Clock clock = new Clock();
	private final JobManager jobManager = new JobManager(this);
	private final EvtJobManager evtJobManager = new EvtJobManager();
	private final ActivitiEventDispatcher eventDispatcher = new ActivitiEventDispatcher();
	private final TaskHelper taskHelper = new TaskHelper();

	public CommandExecutor getCommandExecutor() {
		return commandExecutor;
	}

	public Clock getClock() {
		return clock;
	}

	/** Minutes a running job stays locked. */
	public int getAsyncJobLockTimeInMinutes() {
		return 5;
	}

	public JobManager getJobManager() {
		return jobManager;
	}

	public JobEntityManager getJobEntityManager() {
		return new JobEntityManager(this);
	}

	public EvtJobManager getEvtJobManager() {
		return evtJobManager;
	}

	public ActivitiEventDispatcher getEventDispatcher() {
		return eventDispatcher;
	}

	public TaskHelper getTaskHelper() {
		return taskHelper;
	}
}
