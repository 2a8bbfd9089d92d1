package kd.bos.schedule.api;

/** Stand-in for the schedule service's message: a job handed to its handler. */
public class MessageInfo {
	private String title;
	private String taskId;
	private MessageType messageType;
	private String tenantId;
	private String accountId;
	private java.util.Map<String, Object> body;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public MessageType getMessageType() {
		return messageType;
	}

	public void setMessageType(MessageType messageType) {
		this.messageType = messageType;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public java.util.Map<String, Object> getBody() {
		return body;
	}

	public void setBody(java.util.Map<String, Object> body) {
		this.body = body;
	}

	/** The job the message carries (body entry job). */
	public JobInfo fetchJobInfo() {
		return body == null ? null : (JobInfo) body.get("job");
	}

}
