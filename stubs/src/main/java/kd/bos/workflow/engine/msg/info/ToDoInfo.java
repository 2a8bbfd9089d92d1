package kd.bos.workflow.engine.msg.info;

/** Stand-in for the engine's to-do: a task to do, its text, link, recipients and parameters. */
public class ToDoInfo implements java.io.Serializable {
	private Long id;
	private Long taskId;
	private Long processInstanceId;
	private String entityNumber;
	private String title;
	private String content;
	private String url;
	private java.util.List<Long> userIds;
	private String notifyType;
	private java.util.Map<String, Object> params = new java.util.HashMap<>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getTaskId() {
		return taskId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	public Long getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(Long processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public java.util.List<Long> getUserIds() {
		return userIds;
	}

	public void setUserIds(java.util.List<Long> userIds) {
		this.userIds = userIds;
	}

	public String getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}

	public java.util.Map<String, Object> getParams() {
		return params;
	}

	public void setParams(java.util.Map<String, Object> params) {
		this.params = params;
	}

	/** A copy with the same values and its own parameter map and recipient list. */
	public ToDoInfo copy() {
		ToDoInfo copy = new ToDoInfo();
		copy.id = id;
		copy.taskId = taskId;
		copy.processInstanceId = processInstanceId;
		copy.entityNumber = entityNumber;
		copy.title = title;
		copy.content = content;
		copy.url = url;
		copy.userIds = userIds == null ? null : new java.util.ArrayList<>(userIds);
		copy.notifyType = notifyType;
		copy.params = new java.util.HashMap<>(params);
		return copy;
	}

	@Override
	public String toString() {
		return "ToDoInfo{taskId=" + taskId + ", title=" + title + ", content=" + content + ", url=" + url + ", userIds=" + userIds + "}";
	}

}
