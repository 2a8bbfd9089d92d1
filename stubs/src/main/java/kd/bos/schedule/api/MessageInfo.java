package kd.bos.schedule.api;

/** Stand-in for the schedule service's message: a job handed to its handler, which reads only the job in its body. */
public class MessageInfo {
	private java.util.Map<String, Object> body;

	public void setTitle(String title) {
	}

	public void setTaskId(String taskId) {
	}

	public void setMessageType(MessageType messageType) {
	}

	public void setTenantId(String tenantId) {
	}

	public void setAccountId(String accountId) {
	}

	public void setBody(java.util.Map<String, Object> body) {
		this.body = body;
	}

	/** The job the message carries (body entry job). */
	public JobInfo fetchJobInfo() {
		return body == null ? null : (JobInfo) body.get("job");
	}

}
