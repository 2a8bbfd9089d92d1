/*
 * Tests the node, process and person analysis reports through the report plugins registered for
 * their forms. It also covers the service's person graph, bar chart data, process statistics,
 * counting, and clearing by years. Rows of three analysis tables and a node language table are
 * reset before each test. Expected values are worked out from their millisecond totals.
 */
package kd.bos.workflow.analysis.entity;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.host.Registry;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.analysis.enumeration.WorkflowReportType;
import kd.bos.workflow.analysis.model.NodeAnalysisBarChartData;
import kd.bos.workflow.analysis.util.WorkflowAnalysisUtils;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;

public class AnalysisEntityManagersTest {
	/**
	 * One engine configuration shared by the managers this test builds directly.
	 */
	private final ProcessEngineConfigurationImpl configuration = new ProcessEngineConfigurationImpl();

	@Before
	public void data() {
		for (String table : new String[] { "node", "proc", "person" }) {
			DB.update("delete from t_wf_" + table + "analysis");
			// The language tables are cleared along with each analysis table so no stale names
			// remain.
			DB.update("delete from t_wf_" + table + "analysis_l");
		}
		// Node n1 has two year rows: 2 runs over 60 min with a longest of 40, and 1 run of 10 min.
		// Node n2 has one row of 4 runs over 4 min with a longest of 2. All durations are in
		// milliseconds.
		DB.update("insert into t_wf_nodeanalysis (fid, fprocnumber, fprocname, fnodeid, fnodename, fnodetype, fyears,"
				+ " finstancecount, ftotalduration, fmaxduration) values (1, 'p1', 'Leave', 'n1', 'Manager', 'UserTask', '2025',"
				+ " 2, 3600000, 2400000), (2, 'p1', 'Leave', 'n1', 'Manager', 'UserTask', '2026', 1, 600000, 600000),"
				+ " (3, 'p1', 'Leave', 'n2', 'Notify', 'AutoTask', '2026', 4, 240000, 120000)");
		DB.update("insert into t_wf_nodeanalysis_l (fpkid, fid, flocaleid, fprocname, fnodename) values"
				+ " (11, 1, 'zh_CN', '请假', '经理'), (12, 2, 'zh_CN', '请假', '经理'), (13, 3, 'en_US', 'Leave', 'Notice')");
		// Process p1 totals 4 runs over 4 hours across two years, and p2 totals 2 runs over 4
		// hours.
		DB.update("insert into t_wf_procanalysis (fid, fprocnumber, fprocname, fentityname, fyears, finstancecount, ftotalduration)"
				+ " values (1, 'p1', 'Leave', 'Leave bill', '2025', 3, 10800000), (2, 'p2', 'Expense', 'Expense bill', '2025', 2,"
				+ " 14400000), (3, 'p1', 'Leave', 'Leave bill', '2026', 1, 3600000)");
		// User 7 has 4 user-task runs over 30 min with a longest of 15. User 8 has 1 user-task run
		// of 30 min and 3 auto-task runs over 1 min.
		DB.update("insert into t_wf_personanalysis (fid, fassigneeid, fassignee, fassigneenumber, fnodetype, fyears,"
				+ " finstancecount, ftotalduration, fmaxduration) values (1, 7, 'Li', 'u07', 'UserTask', '2025', 2, 1200000, 900000),"
				+ " (2, 7, 'Li', 'u07', 'UserTask', '2026', 2, 600000, 300000), (3, 8, 'Wang', 'u08', 'UserTask', '2025', 1,"
				+ " 1800000, 1800000), (4, 8, 'Wang', 'u08', 'AutoTask', '2025', 3, 60000, 30000)");
	}

	/** The report's rows, each its fields in the order given. */
	private static List<String> rows(DataSet dataSet, String... fields) {
		List<String> rows = new ArrayList<>();
		for (Row row : dataSet) {
			StringBuilder text = new StringBuilder();
			for (String field : fields) {
				text.append(row.get(field)).append(' ');
			}
			// trim drops the space added after the last field.
			rows.add(text.toString().trim());
		}
		return rows;
	}

	/** The rows of the report registered as the form. */
	private static List<String> report(String formId, ReportQueryParam param, String... fields) throws Throwable {
		// Takes the first plugin registered under form. plus the form id and formats its query
		// result with the rows helper.
		return rows(Registry.instances("form." + formId, AbstractReportListDataPlugin.class).get(0).query(param, null), fields);
	}

	private static ReportQueryParam filter(String key, Object value) {
		ReportQueryParam param = new ReportQueryParam();
		// Adds one filter item, such as activitytype UserTask or user 7, to a fresh parameter set.
		param.getFilter().addFilterItem(key, value);
		return param;
	}

	@Test
	public void reportsGroupAndSumInMinutesOrHoursNarrowedByFilters() throws Throwable {
		String[] node = { "nodeid", "procname", "nodename", "executecount", "sumduration", "averageduration", "maxduration" };
		// n1 sums 3 runs and 70 min, averaging 70 / 3 = 23.33, with the larger longest run of
		// 40.00. It shows its zh_CN names, while n2 keeps its base names because its only language
		// row is en_US.
		assertEquals("[n1 请假 经理 3 70.00 23.33 40.00, n2 Leave Notify 4 4.00 1.00 2.00]",
				report("wf_nodeefficiency", new ReportQueryParam(), node).toString());
		assertEquals("[n1 请假 经理 3 70.00 23.33 40.00]",
				report("wf_nodeefficiency", filter("activitytype", "UserTask"), node).toString());
		// Process durations are in hours. p1 has 4 hours over 4 runs, averaging 1.00, and p2 has 4
		// hours over 2 runs, averaging 2.00.
		assertEquals("[p1 Leave bill 4 4.00 1.00, p2 Expense bill 2 4.00 2.00]", report("wf_procefficiency",
				new ReportQueryParam(), "procnumber", "entityname", "instancecount", "sumduration", "averageduration").toString());
		String[] person = { "userid", "username", "usernumber", "approvecount", "sumduration", "averageduration", "maxduration" };
		String personnel = "wf_personnelefficiency";
		// User 8 adds 30 + 1 = 31 min over 4 runs, averaging 7.75. Filtered to UserTask, only the
		// single 30 min run remains.
		assertEquals("[7 Li u07 4 30.00 7.50 15.00, 8 Wang u08 4 31.00 7.75 30.00]",
				report(personnel, new ReportQueryParam(), person).toString());
		assertEquals("[7 Li u07 4 30.00 7.50 15.00, 8 Wang u08 1 30.00 30.00 30.00]",
				report(personnel, filter("activitytype", "UserTask"), person).toString());
		assertEquals("[7 Li u07 4 30.00 7.50 15.00]", report(personnel, filter("user", 7L), person).toString());
	}

	@Test
	public void userSortAndHeadFiltersWrapTheReport() throws Throwable {
		ReportQueryParam param = new ReportQueryParam();
		param.setSortInfo("averageduration desc");
		// A descending average puts user 8 (7.75) before user 7 (7.50).
		assertEquals("[8, 7]", report("wf_personnelefficiency", param, "userid").toString());
		// A head filter's value comes as text and is converted to the field's type.
		param = new ReportQueryParam();
		// n1 (average 23.33, count 3) passes both conditions, and n2 (average 1.00, count 4) fails
		// both.
		param.getFilter().getHeadFilters().add(new QFilter("averageduration", ">", "2"));
		param.getFilter().getHeadFilters().add(new QFilter("executecount", "=", "3"));
		assertEquals("[n1]", report("wf_nodeefficiency", param, "nodeid").toString());
		param = new ReportQueryParam();
		// p1 averages 1.00 hour and p2 averages 2.00, so only p1 is below 1.5.
		param.getFilter().getHeadFilters().add(new QFilter("averageduration", "<", "1.5"));
		assertEquals("[p1]", report("wf_procefficiency", param, "procnumber").toString());
	}

	@Test
	public void personnelGraphGivesSlowestUsersWithoutNames() {
		ReportQueryParam param = new ReportQueryParam();
		param.getCustomParam().put(WorkflowAnalysisUtils.GRAPH, true);
		// With graph set to true, the person report returns ids and figures without names or
		// numbers, ordered by descending average.
		DataSet dataSet = WorkflowAnalysisUtils.getWorkflowAnalysisService().getAnalysisReportDataSet(WorkflowReportType.PERSON, param);
		assertEquals("[userid, maxduration, averageduration, approvecount, sumduration]", dataSet.getFieldNames().toString());
		assertEquals("[8 7.75, 7 7.50]", rows(dataSet, "userid", "averageduration").toString());
	}

	@Test
	public void chartsStatisticsCountAndClearByYears() {
		List<NodeAnalysisBarChartData> nodes = new NodeAnalysisEntityManagerImpl(configuration)
				.getNodeAnalysisBarChartDatas(new ReportQueryParam());
		// The first node bar is n1, with its average in minutes as in the report.
		assertEquals("n1 请假 经理 23.33", nodes.get(0).getNodeId() + " " + nodes.get(0).getProcName() + " "
				+ nodes.get(0).getNodeName() + " " + nodes.get(0).getAverageDuration());
		assertEquals(2, nodes.size());
		ProcAnalysisEntityManagerImpl proc = new ProcAnalysisEntityManagerImpl(configuration);
		// p2, averaging 2 hours, comes first.
		assertEquals("p2 2.0", proc.getProcAnalysisBarChartDatas(new ReportQueryParam()).get(0).getProcNumber() + " "
				+ proc.getProcAnalysisBarChartDatas(new ReportQueryParam()).get(0).getAverageDuration());
		// The statistics map each entity name to its summed runs, 3 + 1 for Leave bill.
		assertEquals("{Expense bill=2, Leave bill=4}", proc.getEntityProcessStatistics(new ReportQueryParam()).toString());
		PersonAnalysisEntityManagerImpl person = new PersonAnalysisEntityManagerImpl(configuration);
		// The count is of rows, not runs: user 7 has two UserTask rows holding four runs, and user
		// 8 has no ServiceTask row.
		assertEquals(2, person.countByUserIdAndNodeType(7L, "UserTask"));
		assertEquals(0, person.countByUserIdAndNodeType(8L, "ServiceTask"));
		// Clearing the 2025 process rows leaves only p1's 2026 row with 1 run. Clearing the 2026
		// person rows leaves user 7 with one UserTask row.
		proc.clearByYears("2025");
		person.clearByYears("2026");
		assertEquals("{Leave bill=1}", proc.getEntityProcessStatistics(new ReportQueryParam()).toString());
		assertEquals(1, person.countByUserIdAndNodeType(7L, "UserTask"));
	}
}
