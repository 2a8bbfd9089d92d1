package kd.bos.schedule.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.schedule.form.event.ClickEventArgs;

/**
 * Stand-in for the schedule form service: dispatch runs a job's task here and now, as task t_sch_task
 * row (RUNNING, then COMPLETED unless it stopped), for the page that started it; the task stays in the
 * task bar until a click on it clears it.
 */
public class JobForm {
	private static final Map<String, JobFormInfo> JOBS = new HashMap<>();
	private static final Map<String, String> PROGRESS_PAGES = new HashMap<>();
	private static String lastTaskId;

	public static String dispatch(JobFormInfo jobFormInfo, IFormView parentView) {
		String taskId = String.valueOf(DB.genGlobalLongId());
		JOBS.put(taskId, jobFormInfo);
		lastTaskId = taskId;
		DB.update("insert into t_sch_task (fid, fstatus, fparentpageid) values (?, 'RUNNING', ?)", taskId,
				parentView == null ? null : parentView.getPageId());
		System.out.println("task " + taskId + " started: " + jobFormInfo.getJobInfo().getTaskClassname());
		try {
			AbstractTask task = (AbstractTask) Class.forName(jobFormInfo.getJobInfo().getTaskClassname()).newInstance();
			task.setTaskId(taskId);
			task.execute(RequestContext.get(), jobFormInfo.getJobInfo().getParams());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		DB.update("update t_sch_task set fstatus = 'COMPLETED' where fid = ? and fstatus = 'RUNNING'", taskId);
		return taskId;
	}

	/** The user clicks the task in the task bar: its click class handles it. */
	public static void click(String taskId) {
		JobFormInfo jobFormInfo = JOBS.get(taskId);
		try {
			AbstractTaskClick click = (AbstractTaskClick) Class.forName(jobFormInfo.getClickClassName()).newInstance();
			String parentPageId = (String) DB.query("select fparentpageid from t_sch_task where fid = ?", taskId).get(0)
					.get("fparentpageid");
			click.init(taskId, jobFormInfo, parentPageId == null ? null : FormView.ofPage(parentPageId));
			ClickEventArgs e = new ClickEventArgs(click);
			click.click(e);
			if (e.isClearTask()) {
				DB.update("delete from t_sch_task where fid = ?", taskId);
				System.out.println("task " + taskId + " cleared");
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The task started last. */
	public static String getLastTaskId() {
		return lastTaskId;
	}

	static String getProgressPageId(String taskId) {
		return PROGRESS_PAGES.get(taskId);
	}

	static void setProgressPageId(String taskId, String pageId) {
		PROGRESS_PAGES.put(taskId, pageId);
	}
}
