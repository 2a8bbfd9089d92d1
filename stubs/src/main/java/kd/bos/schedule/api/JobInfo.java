package kd.bos.schedule.api;

/** Stand-in for the schedule service's job: what to run, for whom, in which app, with which parameters. */
public class JobInfo {
	private String id;
	private String number;
	private String name;
	private JobType jobType;
	private long runByUserId;
	private String taskClassname;
	private String taskId;
	private String appId;
	private java.util.Map<String, Object> params;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public JobType getJobType() {
		return jobType;
	}

	public void setJobType(JobType jobType) {
		this.jobType = jobType;
	}

	public long getRunByUserId() {
		return runByUserId;
	}

	public void setRunByUserId(long runByUserId) {
		this.runByUserId = runByUserId;
	}

	public String getTaskClassname() {
		return taskClassname;
	}

	public void setTaskClassname(String taskClassname) {
		this.taskClassname = taskClassname;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public java.util.Map<String, Object> getParams() {
		return params;
	}

	public void setParams(java.util.Map<String, Object> params) {
		this.params = params;
	}

}
