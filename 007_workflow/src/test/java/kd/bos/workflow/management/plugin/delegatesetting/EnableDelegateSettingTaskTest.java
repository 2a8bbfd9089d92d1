/*
 * Tests the list operation that enables the selected delegation settings. Enabling runs as a
 * scheduled task. It refuses a setting that duplicates an enabled one or would close a delegation
 * ring, and it records each failure message under the setting id in the task's data. Clicking the
 * finished task opens a tips form with counts and a link to the failures. A running task opens a
 * progress form at most once, and not at all after its starting page has closed.
 */
package kd.bos.workflow.management.plugin.delegatesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.db.DB;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.schedule.form.JobForm;

public class EnableDelegateSettingTaskTest {

	@Before
	public void settings() {
		DB.update("delete from t_wf_delegatesetting");
		DB.update("delete from t_sch_task");
		// 1 enabled (7 → 8 on leave bills); 2 the same; 3: 8 → 9; 4: 9 → 7 closes the ring; 5 plain.
		DB.update("insert into t_wf_delegatesetting (fid, fconsignorid, ftrusteeid, fentitynumber, fenable, fcreatorid) values"
				+ " (1, 7, 8, 'leave', '1', 7), (2, 7, 8, 'leave', '0', 7), (3, 8, 9, '', '0', 8), (4, 9, 7, '', '0', 9),"
				+ " (5, 10, 11, '', '0', 10)");
	}

	/**
	 * Opens the delegation list, selects the given ids and clicks its enable item. A call with no
	 * ids selects nothing.
	 */
	private static ListView enable(Object... pks) {
		ListView list = new ListView("wf_delegatesetting");
		list.select(Arrays.asList(pks));
		list.itemClick("enable");
		return list;
	}

	/**
	 * Ids of all enabled settings joined by commas in id order, such as 1,3,5.
	 */
	private static String enabled() {
		return DB.query("select listagg(fid, ',') within group (order by fid) ids from t_wf_delegatesetting where fenable = '1'")
				.get(0).get("ids").toString();
	}

	@Test
	public void sameAndRingSettingsFailTheOthersAreEnabled() {
		enable(2L, 3L, 4L, 5L);
		// Setting 2 duplicates the already enabled setting 1, so it fails. Setting 3 is enabled
		// before 4 is checked, so 4 finds the ring 9 → 7 → 8 → 9 through settings 1 and 3 and
		// fails. Setting 5 is unrelated and is enabled.
		assertEquals("1,3,5", enabled());
		Map<?, ?> data = JSON.parseObject((String) DB.query("select fdata from t_sch_task").get(0).get("fdata"));
		assertEquals("启用失败，已经存在相同配置的委托设置。", data.get("2"));
		assertEquals("启用失败，委托设置形成委托环：9 → 7 → 8 → 9。", data.get("4"));
		assertEquals(2, data.size());
	}

	@Test
	public void nothingSelectedStartsNothing() {
		enable();
		assertEquals(0L, DB.query("select count(*) n from t_sch_task").get(0).get("n"));
	}

	@Test
	public void endedTaskOpensTipsWithCountsAndDetailsLink() {
		enable(2L, 3L, 4L, 5L);
		JobForm.click(JobForm.getLastTaskId());
		FormView tips = FormView.current();
		assertEquals("wf_delegatetips", tips.getFormShowParameter().getFormId());
		// The tips form counts 2 successes (settings 3 and 5) and 2 failures. The failure link's
		// visibility is left unset here, and the task row is gone once the tips are shown.
		assertEquals("成功：2条，失败：2条", tips.<Label>getControl("message").getText());
		assertNull(tips.isVisible("labelap"));
		assertEquals(0L, DB.query("select count(*) n from t_sch_task").get(0).get("n"));
		// The failure link hands the same failureMessage parameter on to the details form. The
		// button closes the tips.
		tips.click("labelap");
		assertEquals("wf_delegatedefeatedinfo", FormView.current().getFormShowParameter().getFormId());
		assertEquals(tips.getFormShowParameter().getCustomParam("failureMessage"),
				FormView.current().getFormShowParameter().getCustomParam("failureMessage"));
		FormView.current().close();
		tips.click("buttonap");
		assertFalse(tips == FormView.current());
	}

	@Test
	public void endedTaskShowsTheTipsAfterItsPageClosed() {
		enable(2L, 3L, 4L, 5L).close();
		JobForm.click(JobForm.getLastTaskId());
		assertEquals("成功：2条，失败：2条", FormView.current().<Label>getControl("message").getText());
		FormView.current().close();
	}

	@Test
	public void nothingFailedHidesTheLink() {
		enable(5L);
		JobForm.click(JobForm.getLastTaskId());
		assertEquals("成功：1条，失败：0条", FormView.current().<Label>getControl("message").getText());
		// With no failure, the link is hidden explicitly.
		assertEquals(Boolean.FALSE, FormView.current().isVisible("labelap"));
		FormView.current().close();
	}

	@Test
	public void runningTaskShowsProgressOnceAndNotAfterItsPageClosed() {
		ListView list = enable(5L);
		// A RUNNING task opens the progress form. A second click opens nothing new, and once the
		// starting list has closed, the main view only gets a message.
		DB.update("update t_sch_task set fstatus = 'RUNNING'");
		JobForm.click(JobForm.getLastTaskId());
		FormView progress = FormView.current();
		assertEquals("sch_taskprogress", progress.getFormShowParameter().getFormId());
		JobForm.click(JobForm.getLastTaskId());
		assertEquals(1, list.getShownForms().size());
		progress.close();
		list.close();
		JobForm.click(JobForm.getLastTaskId());
		assertEquals("message: 启动任务的页面已经关闭，不能再打开进度界面",
				FormView.mainView().getMessages().get(FormView.mainView().getMessages().size() - 1));
	}
}
