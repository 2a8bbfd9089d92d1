package kd.bos.schedule.form;

import kd.bos.form.CloseCallBack;
import kd.bos.schedule.api.JobInfo;

/** Stand-in for the schedule form's job info: the job, its caption, and the class that handles clicks on its task; it names no close callback. */
public class JobFormInfo {
	private final JobInfo jobInfo;
	private String caption;
	private String clickClassName;

	public JobFormInfo(JobInfo jobInfo) {
		this.jobInfo = jobInfo;
	}

	public JobInfo getJobInfo() {
		return jobInfo;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getClickClassName() {
		return clickClassName;
	}

	public void setClickClassName(String clickClassName) {
		this.clickClassName = clickClassName;
	}

	public CloseCallBack getCloseCallBack() {
		return null;
	}
}
