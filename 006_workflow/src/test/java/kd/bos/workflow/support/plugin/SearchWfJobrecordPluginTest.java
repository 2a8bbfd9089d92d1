/*
 * Tests the job-record search form. A bill number or business key leads to the newest process
 * instance of that key, and the job records of the key are listed with process, node, duration,
 * handler, masked executor and result columns. Before each test the tables are reseeded: the bill
 * has two instances, and the older one points at a process definition that is not seeded.
 */
package kd.bos.workflow.support.plugin;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

public class SearchWfJobrecordPluginTest {

	@Before
	public void setUp() {
		for (String table : new String[] { "t_wf_procdef", "t_wf_hiprocinst", "t_wf_hiactinst", "t_wf_jobrecord" }) {
			DB.update("delete from " + table);
		}
		DB.update("insert into t_wf_procdef (fid, fkey, fname, fversion) values (31, 'proc_leave', '请假流程', 2)");
		DB.update("insert into t_wf_hiprocinst (fid, fbusinesskey, fbillno, fprocdefid, fcreatedate) values"
				+ " (40, '900001', 'QJ-001', 30, '2026-01-01 00:00:00'), (41, '900001', 'QJ-001', 31, now())");
		DB.update("insert into t_wf_hiactinst (fid, fprocinstid, factid, factname, facttype) values"
				+ " (51, 41, 'UserTask1', '部门审批', 'UserTask'), (52, 41, 'Flow1', '连线', 'SequenceFlow')");
		DB.update("insert into t_wf_jobrecord (fid, fbusinesskey, fhandlertype, felementid, fexecutor, fduration, fstate)"
				+ " values (62, '900001', 'async-continuation', 'UserTask1', '127.0.0.1:8080', 300, 'errored'),"
				+ " (61, '900001', 'start-process-event', 'Flow1', null, 1500, 'completed'), (63, 'other', 'x', null, null, 0, 'x')");
	}

	/**
	 * Opens the search form, types the key into the key field and clicks search.
	 */
	private static FormView search(Object key) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("wf_searchjobrecord");
		FormView view = FormView.open(parameter);
		view.edit("key", key, -1);
		view.click("btnsearch");
		return view;
	}

	@Test
	public void billNumberFindsItsJobRecordsInIdOrderWithTheNewestInstance() {
		FormView view = search("QJ-001");
		IDataModel model = view.getModel();
		// Only the records of the bill's business key come back, ordered by id, so 61 comes before
		// 62.
		assertEquals(2, model.getEntryRowCount("entrylog"));
		assertEquals("61", model.getValue("jobid", 0));
		assertEquals("请假流程", model.getValue("procname", 1));
		assertEquals("2", model.getValue("procversion", 1));
		// Row 0's element Flow1 shows an empty node name, while UserTask1 shows its activity name.
		assertEquals("", model.getValue("nodename", 0));
		assertEquals("部门审批", model.getValue("nodename", 1));
		// A duration of 1500 is shown as "1.5", that is, divided by 1000.
		assertEquals("1.5", model.getValue("duration", 0));
		// Only the completed start record offers the schedule link, and only the errored record
		// offers the exception link.
		assertEquals("查看调度", model.getValue("showsch", 0));
		assertEquals(null, model.getValue("showsch", 1));
		assertEquals("启动流程", model.getValue("handlertype", 0));
		// The executor address is shown masked in the same form that WfSupportUtil.desensitizeIP
		// produces.
		assertEquals("127.*.*.1:8080", model.getValue("runat", 1));
		assertEquals(null, model.getValue("result", 0));
		assertEquals("查看异常", model.getValue("result", 1));
		// Clicking the result cell opens the checker-message form with that record's job id.
		view.cellClick("entrylog", "result", 1);
		FormShowParameter shown = view.getShownForms().get(0);
		assertEquals("wf_checker_msg", shown.getFormId());
		assertEquals("62", shown.getCustomParam("jobid"));
	}

	@Test
	public void emptyOrUnknownKeyGivesNoRows() {
		FormView view = search(null);
		// An empty key gives a tip instead of a search.
		assertEquals(Arrays.asList("tip: 请输入单号或业务主键。"), view.getMessages());
		view.edit("key", "900001", -1);
		view.click("btnsearch");
		view.edit("key", "other", -1);
		view.click("btnsearch");
		// Key "other" matches only record 63, whose key has no process instance, so its process
		// name stays empty.
		assertEquals(1, view.getModel().getEntryRowCount("entrylog"));
		assertEquals(null, view.getModel().getValue("procname", 0));
		view.edit("key", "nothing", -1);
		view.click("btnsearch");
		// A key with no records clears the entry rows.
		assertEquals(0, view.getModel().getEntryRowCount("entrylog"));
	}
}
