package kd.bos.schedule.form.event;

import java.util.EventObject;

/** Stand-in for the schedule form's event of a click on a task: whether the task is then cleared from the task bar. */
public class ClickEventArgs extends EventObject {
	private boolean clearTask;

	public ClickEventArgs(Object source) {
		super(source);
	}

	public boolean isClearTask() {
		return clearTask;
	}

	public void setClearTask(boolean clearTask) {
		this.clearTask = clearTask;
	}
}
