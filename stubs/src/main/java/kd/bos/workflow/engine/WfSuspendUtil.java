package kd.bos.workflow.engine;

import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.exception.WFEngineException;

/** Stand-in for the engine's suspension messages: each message is printed with its receivers. */
public class WfSuspendUtil {

	public static void sendMessageToAdmin(CommandContext commandContext, JobEntity job, WFEngineException exception) {
		System.out.println("message to the workflow admins: process instance " + job.getProcessInstanceId()
				+ " suspended: " + exception.getMessage());
	}

	public static void sendMessageToStartUser(CommandContext commandContext, JobEntity job) {
		System.out.println("message to the start user of process instance " + job.getProcessInstanceId()
				+ ": the process is suspended after job " + job.getId() + " failed");
	}
}
