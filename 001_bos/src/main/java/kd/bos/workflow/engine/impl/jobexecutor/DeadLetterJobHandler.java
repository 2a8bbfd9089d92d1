package kd.bos.workflow.engine.impl.jobexecutor;

import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.job.AbstractJobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.DeadLetterJobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobStateEnum;

/** Closes a dead-letter job: it is marked errored and unsuccessful, with its end time and duration. */
public class DeadLetterJobHandler {

	public static void handleDeadLetterJob(AbstractJobEntity deadLetter, CommandContext commandContext) {
		deadLetter.setState(JobStateEnum.ERRORED.getNumber());
		deadLetter.setSuccess(false);
		deadLetter.setEndTime(WfUtils.now());
		commandContext.getDeadLetterJobEntityManager().update((DeadLetterJobEntity) deadLetter);
	}

	/** The time from the job's creation to its end, in milliseconds. */
	public static void recordDurationDetail(CommandContext commandContext, DeadLetterJobEntity deadLetter) {
		if (deadLetter.getCreateDate() != null && deadLetter.getEndTime() != null) {
			deadLetter.setDuration(deadLetter.getEndTime().getTime() - deadLetter.getCreateDate().getTime());
			commandContext.getDeadLetterJobEntityManager().update(deadLetter);
		}
	}
}
