package kd.bos.workflow.devops.job;

import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;

/**
 * Runs the async-devops-recoversyserror-job: repairs the process instances that a system error
 * stopped.
 */
public class RecoverSysErrorJobHandler {

	public void execute(JobEntity job, String configuration, ExecutionEntity execution, CommandContext commandContext) {
		DevopsUtils.getWorkflowDevopsService().repairSysErrorProcessInstance();
	}
}
