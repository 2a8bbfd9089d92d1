package kd.bos.workflow.devops.cmd;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringJoiner;

import kd.bos.orm.query.QFilter;
import kd.bos.workflow.devops.entity.RecoverSysErrorEntity;
import kd.bos.workflow.devops.entity.RecoverSysErrorEntityManager;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.jobexecutor.JobUtil;
import kd.bos.workflow.engine.impl.persistence.entity.job.DeadLetterJobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;

/**
 * 异常流程数据修复: the jobs of process instances that a system error stopped lie among the dead
 * letters. Each goes back to the jobs and is sent again; the run is logged in
 * wf_recoversyserrorjoblog with the instances it repaired.
 */
public class RecoverSysErrorProcessInstanceCmd implements Command<Void> {

	@Override
	public Void execute(CommandContext commandContext) {
		Date startDate = new Date();
		List<JobEntity> jobs = new ArrayList<>();
		StringJoiner details = new StringJoiner(",");
		for (DeadLetterJobEntity deadLetter : commandContext.getDeadLetterJobEntityManager()
				.findByQueryFilters(new QFilter[] { new QFilter("processinstanceid", "is not null", null) })) {
			jobs.add(commandContext.getJobManager().moveDeadLetterJobToExecutableJob(deadLetter, 0));
			details.add(String.valueOf(deadLetter.getProcessInstanceId()));
		}
		RecoverSysErrorEntityManager entityManager = (RecoverSysErrorEntityManager) commandContext
				.getEntityManager(RecoverSysErrorEntityManager.class);
		RecoverSysErrorEntity log = entityManager.create();
		Date endDate = new Date();
		log.setStartDate(startDate);
		log.setEndDate(endDate);
		log.setDuration(endDate.getTime() - startDate.getTime());
		log.setFixTotal(jobs.size());
		log.setErrorType("success");
		log.setRecoverDetails(details.toString());
		entityManager.insert(log);
		jobs.forEach(JobUtil::sendJobToMQ);
		return null;
	}
}
