/*
 * Tests opening a bill's flowchart against a small database that is reset before each test. A
 * chart can be opened from the bill form by bill id, or from a bill list by its one selected row.
 * From a task list it goes through the task's process instance. A bill with no process gets a
 * predicted chart once the process-matching job and the settings allow it. Each test reads its
 * outcome from the last form the view showed or the last message it gave.
 */
package kd.bos.workflow.form.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.db.DB;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.workflow.form.operate.flowchart.AbstractViewFlowchart;

public class WorkflowFormServiceImplTest {

	@Before
	public void bills() {
		// The table is created only if absent, so later runs reuse it. The deletes below then give
		// every test the same three bills and no leftover process, task, job, definition or
		// setting rows.
		DB.update("create table if not exists t_er_leave (fid bigint primary key, fbillno varchar(50))");
		for (String table : new String[] { "t_er_leave", "t_wf_hiprocinst", "t_wf_task", "t_wf_job", "t_wf_procdef", "t_wf_configcenter" }) {
			DB.update("delete from " + table);
		}
		DB.update("insert into t_er_leave values (101, 'L-1'), (102, 'L-2'), (103, 'L-3')");
		// 101 is in process 201; 102's only process was withdrawn (end type 20).
		DB.update("insert into t_wf_hiprocinst (fid, fbusinesskey, fentitynumber, fendtype, fmodifydate) values"
				+ " (201, '101', 'er_leave', null, now()), (202, '102', 'er_leave', '20', now())");
		// Task 301 belongs to process 201, which lets a task list lead to bill 101. Bill 103 has
		// no process row at all.
		DB.update("insert into t_wf_task (fid, fprocessinstanceid) values (301, 201)");
	}

	/**
	 * Opens the leave bill form in edit status for the given primary key. The tests pass that
	 * form's page id to the service.
	 */
	private static FormView bill(long pk) {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("er_leave");
		parameter.setPkId(pk);
		parameter.setBillStatus(OperationStatus.EDIT);
		return FormView.open(parameter);
	}

	/**
	 * Describes the newest form the view showed as its form id followed by its custom parameter
	 * map.
	 */
	private static String shown(FormView view) {
		FormShowParameter parameter = view.getShownForms().get(view.getShownForms().size() - 1);
		return parameter.getFormId() + " " + parameter.getCustomParams();
	}

	private static String last(FormView view) {
		return view.getMessages().get(view.getMessages().size() - 1);
	}

	/**
	 * Passes the view's own page id and null for the last two arguments, so only the bill id says
	 * what to show.
	 */
	private static void view(FormView view, Object billId) {
		new WorkflowFormServiceImpl().viewFlowchart(billId, "er_leave", view.getPageId(), null, null);
	}

	@Test
	public void aBillInAProcessShowsItsFlowchart() {
		FormView view = bill(101);
		view(view, 101L);
		assertEquals("wf_viewflowchart {procInstId=201, billId=101}", shown(view));
	}

	@Test
	public void aWrongPageOrNoIdIsRefused() {
		FormView view = bill(101);
		// Each row holds the bill id, the page id and the expected message. An unknown page id is
		// refused, and a null bill id with a process instance id of 0 is refused as having neither
		// id. fail() is reached only when no KDException is thrown.
		for (Object[] call : new Object[][] { { 101L, "nopage", "pageId错误" }, { null, view.getPageId(), "单据id和流程实例id不可同时为空" } }) {
			try {
				new WorkflowFormServiceImpl().viewFlowchart(call[0], "er_leave", (String) call[1], null, 0L);
				fail();
			} catch (KDException e) {
				assertEquals(call[2], e.getMessage());
			}
		}
	}

	@Test
	public void listsTakeTheOneSelectedRowAndTaskListsTheTasksProcess() {
		ListView list = new ListView("er_leave");
		// Two selected rows are refused with a tip that gives the count. After that, bill 102,
		// whose only process was withdrawn, counts as not in a process.
		list.select(Arrays.asList(101L, 102L));
		new AbstractViewFlowchart().showFlowchart(list);
		assertEquals("tip: 请选择一行数据，您当前选择了[2]行。", last(list));
		list.select(Arrays.asList(102L));
		new AbstractViewFlowchart().showFlowchart(list);
		assertEquals("tip: 单据不在流程中,无法查看流程图。", last(list));
		// On the task list, the selected task 301 leads to its process instance 201 and that
		// instance's bill 101.
		ListView tasks = new ListView("wf_task");
		tasks.select(Arrays.asList(301L));
		new AbstractViewFlowchart().showFlowchart(tasks);
		assertEquals("wf_viewflowchart {procInstId=201, billId=101}", shown(tasks));
	}

	@Test
	public void aBillWithoutProcessWaitsForItsAddressJobThenShowsThePredictedProcess() {
		FormView view = bill(103);
		// Bill 103 has no process. While its process-matching job is still executing, the service
		// only asks the user to try again later.
		DB.update("insert into t_wf_job (fid, fbusinesskey, fjobhandlertype, fstate) values (501, '103', 'address-process-event', 'executing')");
		view(view, 103L);
		assertEquals("tip: 正在寻找匹配的流程，请稍后再试。", last(view));
		DB.update("update t_wf_job set fstate = 'completed'");
		view(view, 103L);
		assertEquals("tip: 该单据没有匹配的流程，请检查启动条件。", last(view));
		// Allowing a chart before submit is not enough while no process definition exists for the
		// entity.
		DB.update("insert into t_wf_configcenter values ('wf.canViewChartWithoutSubmit', 'true')");
		view(view, 103L);
		assertEquals("tip: 该单据没有匹配的流程，请检查启动条件。", last(view));
		// A matching definition of type BizFlow is refused. Switching it to AuditFlow yields a
		// chart built from definition 401 rather than from a process instance.
		DB.update("insert into t_wf_procdef (fid, fentitynumber, foperation, ftype) values (401, 'er_leave', 'submit', 'BizFlow')");
		view(view, 103L);
		assertEquals("tip: 业务流不支持流程预测。", last(view));
		DB.update("update t_wf_procdef set ftype = 'AuditFlow'");
		view(view, 103L);
		assertEquals("wf_viewflowchart {procDefId=401, entityname=er_leave, billno=103}", shown(view));
		// On a list the given bill is predicted, whatever row is selected.
		ListView list = new ListView("er_leave");
		// null stands for no selected row. With no row, or with a different row selected, the list
		// still predicts bill 103.
		for (Long selected : new Long[] { null, 102L }) {
			list.select(selected == null ? Arrays.asList() : Arrays.asList(selected));
			view(list, 103L);
			assertEquals("wf_viewflowchart {procDefId=401, entityname=er_leave, billno=103}", shown(list));
		}
	}
}
