/*
 * Mutable holder of an archive task's outcome; unset fields keep Java defaults.
 */
package kd.bos.archive.task.resultnotify.mq;

/** Stand-in for the archive platform's result of an archive task: its entity, task, schedule and outcome. */
public class ArchiveResultBody {
	private String entityNumber;
	private long taskId;
	private long scheduleId;
	private boolean success;
	private String message;

	public String getEntityNumber() {
		return entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public long getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(long scheduleId) {
		this.scheduleId = scheduleId;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
