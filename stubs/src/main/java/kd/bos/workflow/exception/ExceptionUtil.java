package kd.bos.workflow.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.runtime.ExecuteJob;

/**
 * Stand-in for the engine's exception helper: a job's failure, as an engine exception. A failure that
 * is not one already suspends the job's process instance, when it has one, and sends an alarm.
 */
public class ExceptionUtil {

	public static WFEngineException createContextException(Throwable exception, ExecuteJob job) {
		if (exception instanceof WFEngineException) {
			return (WFEngineException) exception;
		}
		WFEngineException engineException = new WFEngineException(exception,
				new ErrorCode("bos.wf.job", "job %s failed: %s"), job.getId(), exception.getMessage());
		engineException.setSuspendProinstance(WfUtils.isNotEmpty(job.getProcessInstanceId()));
		engineException.setSendAlarmMsg(true);
		return engineException;
	}
}
