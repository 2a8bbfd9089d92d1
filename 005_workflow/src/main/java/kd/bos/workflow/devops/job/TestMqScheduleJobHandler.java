package kd.bos.workflow.devops.job;

import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;

/**
 * Runs the async-devops-testmqschedule-job: the MQ and schedule check's test job came through the
 * schedule service and MQ, so its record (of the same id) is complete.
 */
public class TestMqScheduleJobHandler {

	public void execute(JobEntity job, String configuration, ExecutionEntity execution, CommandContext commandContext) {
		DevopsUtils.getWorkflowDevopsService().finishTestingMsgJobToMq(job.getId());
	}
}
