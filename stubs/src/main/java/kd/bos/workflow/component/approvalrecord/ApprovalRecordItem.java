package kd.bos.workflow.component.approvalrecord;

/** Stand-in for one approval record: task, approver, decision and opinion. */
public class ApprovalRecordItem implements IApprovalRecordItem {
	private String taskId;
	private String type;
	private Long userId;
	private String decision;
	private String message;
	private java.util.Date time;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getDecision() {
		return decision;
	}

	public void setDecision(String decision) {
		this.decision = decision;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public java.util.Date getTime() {
		return time;
	}

	public void setTime(java.util.Date time) {
		this.time = time;
	}

}
