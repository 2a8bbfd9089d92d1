package kd.bos.schedule.form;

import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.event.ClickEventArgs;

/**
 * Stand-in for the schedule form's handler of a click on a task: the task, the page that started it
 * (null once closed), the main page and the task's progress form.
 */
public abstract class AbstractTaskClick {
	private String taskId;
	private JobFormInfo jobFormInfo;
	private IFormView parentView;

	void init(String taskId, JobFormInfo jobFormInfo, IFormView parentView) {
		this.taskId = taskId;
		this.jobFormInfo = jobFormInfo;
		this.parentView = parentView;
	}

	public abstract void click(ClickEventArgs e);

	public TaskInfo queryTask() {
		return TaskInfo.get(taskId);
	}

	public String getTaskId() {
		return taskId;
	}

	public JobFormInfo getJobFormInfo() {
		return jobFormInfo;
	}

	public IFormView getParentView() {
		return parentView;
	}

	public IFormView getMainView() {
		return FormView.mainView();
	}

	/** Whether the task's progress form is open. */
	public boolean isExistProgressForm() {
		String pageId = JobForm.getProgressPageId(taskId);
		return pageId != null && FormView.ofPage(pageId) != null;
	}

	public void setProgressPageId(String pageId) {
		JobForm.setProgressPageId(taskId, pageId);
	}
}
