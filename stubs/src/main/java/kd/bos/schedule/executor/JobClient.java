package kd.bos.schedule.executor;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.MessageInfo;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.impl.asyncexecutor.schedule.WfJobHandler;

/**
 * Stand-in for the schedule service's client: a dispatched job runs at once on this thread. A job
 * must name the app that runs it; a workflow job is run by the engine's schedule handler.
 */
public class JobClient {

	public static void dispatch(JobInfo jobInfo) {
		System.out.println("schedule dispatch " + jobInfo.getNumber() + " " + jobInfo.getName() + " app "
				+ jobInfo.getAppId() + " task " + jobInfo.getTaskId() + " params " + jobInfo.getParams());
		if (jobInfo.getAppId() == null) {
			throw new KDException(new ErrorCode("schedule.noApp", "job %s names no app to run it"), jobInfo.getNumber());
		}
		if (jobInfo.getJobType() == JobType.WORKFLOW) {
			MessageInfo message = new MessageInfo();
			Map<String, Object> body = new HashMap<>();
			body.put("job", jobInfo);
			message.setBody(body);
			new WfJobHandler(ProcessEngines.getDefaultProcessEngine().getProcessEngineConfiguration())
					.execute(RequestContext.get(), message, jobInfo);
		}
	}
}
