package kd.bos.schedule.api;

/** Stand-in for the schedule service's message: a job handed to its handler. */
public class MessageInfo {
	private String title;
	private String taskId;
	private MessageType messageType;
	private String tenantId;
	private String accountId;
	private java.util.Map<String, Object> body;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public void setMessageType(MessageType messageType) {
		this.messageType = messageType;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setBody(java.util.Map<String, Object> body) {
		this.body = body;
	}

	/** The job the message carries (body entry job). */
	public JobInfo fetchJobInfo() {
		return body == null ? null : (JobInfo) body.get("job");
	}

}
