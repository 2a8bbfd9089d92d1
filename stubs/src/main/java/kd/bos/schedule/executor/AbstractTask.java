package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.exception.KDException;

/**
 * Stand-in for the schedule service's task: what it reports while it runs is kept in its row of
 * t_sch_task (progress, stop, custom data, which the task's info hands back as its data) and printed.
 */
public abstract class AbstractTask {
	private String taskId;

	public abstract void execute(RequestContext requestContext, Map<String, Object> map) throws KDException;

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public void feedbackProgress(int progress, String desc, Map<String, Object> data) {
		DB.update("update t_sch_task set fprogress = ?, fdesc = ? where fid = ?", progress, desc, taskId);
		System.out.println("task " + taskId + " " + progress + "%: " + desc);
	}

	/** Whether the user asked the task to stop (its status is STOPPING). */
	public boolean isStop() {
		return !DB.query("select 1 from t_sch_task where fid = ? and fstatus = 'STOPPING'", taskId).isEmpty();
	}

	public void stop() {
		DB.update("update t_sch_task set fstatus = 'STOPPED' where fid = ?", taskId);
		System.out.println("task " + taskId + " stopped");
	}

	public void feedbackCustomdata(Map<String, Object> data) {
		String json = SerializationUtils.toJsonString(data);
		DB.update("update t_sch_task set fdata = ? where fid = ?", json, taskId);
		System.out.println("task " + taskId + " data: " + json);
	}
}
