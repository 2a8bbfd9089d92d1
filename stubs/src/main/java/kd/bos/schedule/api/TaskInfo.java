package kd.bos.schedule.api;

import java.util.List;
import java.util.Map;

import kd.bos.db.DB;

/** Stand-in for the schedule service's task info, read from t_sch_task: its status and custom data. */
public class TaskInfo {
	private final String status;
	private final String data;

	private TaskInfo(String status, String data) {
		this.status = status;
		this.data = data;
	}

	/** The task's info, or null when there is no such task. */
	public static TaskInfo get(String taskId) {
		List<Map<String, Object>> rows = DB.query("select fstatus, fdata from t_sch_task where fid = ?", taskId);
		return rows.isEmpty() ? null
				: new TaskInfo((String) rows.get(0).get("fstatus"), (String) rows.get(0).get("fdata"));
	}

	/** A task has ended once it no longer runs (or waits to stop). */
	public boolean isTaskEnd() {
		return !"RUNNING".equals(status) && !"STOPPING".equals(status);
	}

	public String getData() {
		return data;
	}
}
