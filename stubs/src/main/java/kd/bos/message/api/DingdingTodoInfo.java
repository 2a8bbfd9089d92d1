package kd.bos.message.api;

/** Stand-in for a DingTalk to-do request: what the gateway stand-in reads is kept, the rest is dropped. */
public class DingdingTodoInfo {
	private String title;
	private String content;
	private String userId;
	private String todoType;
	private String tplProcessCode;
	private String tplName;
	private String tplDescription;
	private String processInstanceId;
	private Long taskId;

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

	/**
	 * setOriginatorUserId, setTodoUrl, setHasDingTpl and setInstanceUrl ignore their argument in
	 * this stub, unlike the platform's request class, which stores each value.
	 */
	public void setOriginatorUserId(String originatorUserId) {
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setTodoUrl(String todoUrl) {
	}

	public String getTodoType() {
		return todoType;
	}

	public void setTodoType(String todoType) {
		this.todoType = todoType;
	}

	public void setHasDingTpl(boolean hasDingTpl) {
	}

	public String getTplProcessCode() {
		return tplProcessCode;
	}

	public void setTplProcessCode(String tplProcessCode) {
		this.tplProcessCode = tplProcessCode;
	}

	public String getTplName() {
		return tplName;
	}

	public void setTplName(String tplName) {
		this.tplName = tplName;
	}

	public String getTplDescription() {
		return tplDescription;
	}

	public void setTplDescription(String tplDescription) {
		this.tplDescription = tplDescription;
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public void setInstanceUrl(String instanceUrl) {
	}

	public Long getTaskId() {
		return taskId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

}
