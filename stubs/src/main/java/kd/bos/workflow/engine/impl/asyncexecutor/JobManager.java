package kd.bos.workflow.engine.impl.asyncexecutor;

import java.util.LinkedHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.DeadLetterJobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.DeadLetterJobEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.job.DeadLetterJobEntityManager;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.runtime.ExecuteJob;

/** Stand-in for the engine's job manager: moves failed jobs to the dead letters. */
public class JobManager {
	private final ProcessEngineConfigurationImpl configuration;

	public JobManager(ProcessEngineConfigurationImpl configuration) {
		this.configuration = configuration;
	}

	/** The job leaves wf_job and is stored as a dead letter with the failure's stack trace. */
	public DeadLetterJobEntity moveJobToDeadLetterJob(ExecuteJob job, Throwable exception) {
		DeadLetterJobEntityImpl deadLetter = new DeadLetterJobEntityImpl(new DynamicObject(DeadLetterJobEntityImpl.ENTITY,
				new LinkedHashMap<>(((AbstractEntity) job).getDynamicObject().getValues())));
		deadLetter.setExceptionMessage(WfUtils.getExceptionStacktrace(exception));
		configuration.getJobEntityManager().delete(job.getId());
		Context.getCommandContext().getDeadLetterJobEntityManager().insert(deadLetter);
		System.out.println("dead letter job " + job.getId() + " " + job.getJobHandlerType() + ": " + exception.getMessage());
		return deadLetter;
	}

	/** The dead letter leaves wf_deadletterjob and is stored again as a job, with the retries given and no failure. */
	public JobEntity moveDeadLetterJobToExecutableJob(DeadLetterJobEntity deadLetter, int retries) {
		JobEntityImpl job = new JobEntityImpl(new DynamicObject(JobEntityImpl.ENTITY,
				new LinkedHashMap<>(((AbstractEntity) deadLetter).getDynamicObject().getValues())));
		job.setRetries(retries);
		job.setExceptionMessage(null);
		new DeadLetterJobEntityManager(configuration).delete(deadLetter.getId());
		configuration.getJobEntityManager().insert(job);
		System.out.println("job " + job.getId() + " " + job.getJobHandlerType() + " back from the dead letters");
		return job;
	}

	/** A dead letter that does nothing, holding the parent business flow of a failed sub-process. */
	public DeadLetterJobEntity createParentBizFlowDonothingDeadLetterJob(ExecutionEntity execution, ILocaleString reason) {
		DeadLetterJobEntityImpl deadLetter = new DeadLetterJobEntityImpl();
		deadLetter.setJobHandlerType("donothing");
		deadLetter.setProcessInstanceId(execution.getProcessInstanceId());
		deadLetter.setExecutionId(execution.getId());
		deadLetter.setExceptionMessage(reason == null ? null : reason.getLocaleValue());
		deadLetter.setCreateDate(WfUtils.now());
		return deadLetter;
	}
}
