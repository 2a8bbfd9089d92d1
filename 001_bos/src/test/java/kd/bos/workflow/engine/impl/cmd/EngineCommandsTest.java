/*
 * Runs engine commands through the default engine's command executor against seeded tables.
 * Definition 801 on demo_bill is built from MODEL: a submit user task, a compensation node and an
 * audit node. Instance 901 (bill 1001) has active task 9011 at submit1, and instance 903 (bill
 * 1003) has task 9031 at audit1. System.out is redirected into a buffer for each test so printed
 * operation and event lines can be checked, and tearDown restores it. The tests cover completing
 * tasks, next-person assignment, suspension and approval record grouping.
 */
package kd.bos.workflow.engine.impl.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.exception.KDException;
import kd.bos.workflow.api.IWorkflowService;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.impl.cmd.startup.GetWfAssignPersonsCmd;
import kd.bos.workflow.engine.impl.cmd.task.ApprovalRecordInclCoordinateCmd;
import kd.bos.workflow.engine.impl.cmd.task.ApprovalRecordSupportAllCmd;
import kd.bos.workflow.engine.impl.cmd.task.CompleteTaskCmd;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.service.impl.ServiceFactory;

/** The engine commands of 001_bos run through the command executor on a bill entity demo_bill and its process 801. */
public class EngineCommandsTest {
	/**
	 * The first %s is submit1's reAssignPerson flag; the second is audit1's participants list. The
	 * compensation node maps E1 to both unsubmit and recall and E2 to audit, so error code E1 runs
	 * two operations. The only decision option's number is "Approve".
	 */
	private static final String MODEL = "{'allowNextPersonSettingModel':{'allowNextPersonWhenMatch':true,'allowNextPersonSetting':"
			+ "{'participantScene':'only','participantWay':'single'}},'elements':[{'type':'UserTask','id':'submit1','name':'提交',"
			+ "'operationStr':'submit','allowNextPersonSettingModel':{'allowNextPersonWhenMatch':true,'allowNextPersonSetting':"
			+ "{'participantScene':'assign','reAssignPerson':%s,'sceneNextNodeAssignValue':'{\\\"audit1\\\":\\\"经理审批\\\"}'}}},"
			+ "{'type':'CompensateTask','id':'comp1','entityId':'demo_bill','operations':[{'errorCode':'E1','operation':'unsubmit'},"
			+ "{'errorCode':'E2','operation':'audit'},{'errorCode':'E1','operation':'recall'}]},{'type':'AuditTask','id':'audit1',"
			+ "'name':'经理审批','participants':[%s],'decisionOptions':[{'id':'d1','number':'Approve','name':'同意','auditType':'approve'}]}]}";
	/**
	 * Collects what the commands print during one test; it is read back as UTF-8.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private PrintStream out;

	@Before
	public void setUp() {
		for (String table : new String[] { "t_wf_procdef", "t_wf_hiprocinst", "t_wf_execution", "t_wf_task", "t_wf_hiactinst",
				"t_wf_comment", "t_wf_coordinate", "t_wf_variable", "t_meta_operate", "t_wf_configcenter" }) {
			DB.update("delete from " + table);
		}
		// "if not exists" is needed because this table is not in the delete list and survives
		// between tests.
		DB.update("create table if not exists t_demo_bill (fid bigint primary key, fbillno varchar(50))");
		// Operation names of demo_bill; the first test finds submit's name, 提交, stored as variable
		// auditName.
		DB.update("insert into t_meta_operate values ('demo_bill', 'submit', '提交'), ('demo_bill', 'audit', '审核'),"
				+ " ('demo_bill', 'unsubmit', '撤销提交'), ('demo_bill', 'recall', '撤回')");
		// The default definition: no reassigning, and user 2 as audit1's participant.
		definition(801, "false", "2");
		instance(901, "1001", "submit1", 9011, "UserTask");
		instance(903, "1003", "audit1", 9031, "AuditTask");
		out = System.out;
		// Autoflush is on, so the output is already in the buffer when a test reads it.
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void tearDown() {
		System.setOut(out);
	}

	/**
	 * After formatting, every single quote becomes a double quote to form JSON. The escaped \"
	 * around audit1 survive, so sceneNextNodeAssignValue holds the string {"audit1":"经理审批"} that a
	 * later test reads back.
	 */
	private static void definition(long id, String reAssignPerson, String participants) {
		DB.update("insert into t_wf_procdef (fid, fkey, fentitynumber, foperation, fmodel) values (?, ?, 'demo_bill', 'submit', ?)",
				id, "demo_audit", String.format(MODEL, reAssignPerson, participants).replace('\'', '"'));
	}

	/**
	 * Writes one history row, one execution whose id equals the instance id, and one active task
	 * at the given node.
	 */
	private static void instance(long id, String businessKey, String node, long taskId, String category) {
		DB.update("insert into t_wf_hiprocinst (fid, fprocdefid, fbusinesskey, fentitynumber) values (?, 801, ?, 'demo_bill')", id,
				businessKey);
		DB.update("insert into t_wf_execution (fid, fprocessinstanceid, fprocessdefinitionid, fbusinesskey, fentitynumber,"
				+ " factivityid, fsuspensionstate) values (?, ?, 801, ?, 'demo_bill', ?, '1')", id, id, businessKey, node);
		DB.update("insert into t_wf_task (fid, fbusinesskey, fentitynumber, fcategory, factive, ftaskdefinitionkey,"
				+ " fprocessinstanceid, fprocessdefinitionid) values (?, ?, 'demo_bill', ?, true, ?, ?, 801)", taskId, businessKey,
				category, node, id);
	}

	private static <T> T run(Command<T> command) {
		return ProcessEngines.getDefaultProcessEngine().getProcessEngineConfiguration().getCommandExecutor().execute(command);
	}

	/**
	 * Takes name and value pairs in turn; an odd count throws ArrayIndexOutOfBoundsException at
	 * the last name.
	 */
	private static Map<String, Object> vars(Object... pairs) {
		Map<String, Object> variables = new HashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			variables.put((String) pairs[i], pairs[i + 1]);
		}
		return variables;
	}

	/**
	 * Returns the KDException's message. A run without an exception fails the test, and other
	 * exception types propagate.
	 */
	private static String error(Command<?> command) {
		try {
			run(command);
		} catch (KDException e) {
			return e.getMessage();
		}
		fail("no error shown");
		return null;
	}

	private static List<Map<String, Object>> activeTasks(String businessKey) {
		return DB.query("select fcategory, ftaskdefinitionkey from t_wf_task where fbusinesskey = ? and factive = true", businessKey);
	}

	/**
	 * A bill of the given entity with nothing set but its id.
	 */
	private static DynamicObject bill(String entity, long id) {
		Map<String, Object> values = new LinkedHashMap<>();
		values.put("id", id);
		return new DynamicObject(entity, values);
	}

	@Test
	public void userTaskCompletesWithCommentEventAndTheCompensationNodeRunsTheErrorCodesOperations() {
		// Error code E1 selects the compensation operations mapped to E1; auditMessage and
		// auditNumber go into the comment.
		String result = run(new CompleteTaskCmd(9011L, 1L, vars("auditNumber", "submit", "auditMessage", "请审批",
				"compensationErrorCode", "E1"), false));
		assertEquals(JSON.parseObject("{\"success\":true,\"result\":\"任务已成功完成\"}"), JSON.parseObject(result));
		assertEquals("submit", DB.query("select fdecision from t_wf_comment where ftaskid = 9011").get(0).get("fdecision"));
		assertEquals("{\"zh_CN\":\"提交\"}", DB.query("select fvalue from t_wf_variable where fprocinstid = 901 and fname = 'auditName'")
				.get(0).get("fvalue"));
		String shown = new String(printed.toByteArray(), StandardCharsets.UTF_8);
		// unsubmit must print before recall, both on bill 1001; audit, mapped to E2, must not run.
		assertTrue(shown, shown.matches("(?s).*unsubmit.*runs on demo_bill 1001.*recall.*runs on demo_bill 1001.*"));
		assertFalse(shown.contains("operation audit"));
		assertTrue(shown.contains("event wf.AfterCompleteTaskEvent"));
		// Completing submit1 moves bill 1001 on to audit1.
		assertEquals("audit1", activeTasks("1001").get(0).get("ftaskdefinitionkey"));
	}

	@Test
	public void withoutErrorCodeNoOperationRunsAndNocommentWritesNoComment() {
		// nocomment leaves no comment row, and with no error code nothing prints "operation".
		run(new CompleteTaskCmd(9011L, 1L, vars("auditNumber", "submit", "nocomment", true), false));
		assertFalse(new String(printed.toByteArray(), StandardCharsets.UTF_8).contains("operation"));
		assertTrue(DB.query("select fid from t_wf_comment").isEmpty());
		assertEquals("AuditTask", activeTasks("1001").get(0).get("fcategory"));
	}

	@Test
	public void userTaskCompletesWithoutVariables() {
		// Null variables are accepted, and one comment row is still written.
		assertTrue(run(new CompleteTaskCmd(9011L, 1L, null, false)).contains("任务已成功完成"));
		assertEquals(1, DB.query("select fid from t_wf_comment where ftaskid = 9011").size());
		assertEquals("audit1", activeTasks("1001").get(0).get("ftaskdefinitionkey"));
	}

	@Test
	public void auditDecisionMustBeAnOptionOfTheNodeAndIsStoredAsConfigured() {
		String illegal = "传入的决策项编码非法，必须和节点决策项中配置的编码一致。";
		// Both a missing auditNumber and a number that is not among the options give the same
		// error. "APPROVE" is accepted, yet the comment stores the configured "Approve". Since
		// audit1 is the last node, the task and execution 903 are gone afterwards.
		assertEquals(illegal, error(new CompleteTaskCmd(9031L, 2L, vars("auditMessage", "同意"), true)));
		assertEquals(illegal, error(new CompleteTaskCmd(9031L, 2L, vars("auditNumber", "pass"), true)));
		run(new CompleteTaskCmd(9031L, 2L, vars("auditNumber", "APPROVE"), true));
		assertEquals("Approve", DB.query("select fdecision from t_wf_comment where ftaskid = 9031").get(0).get("fdecision"));
		assertTrue(activeTasks("1003").isEmpty());
		assertTrue(DB.query("select fid from t_wf_execution where fid = 903").isEmpty());
	}

	@Test
	public void suspendedProcessRefusesTheTask() {
		// Suspends instance 901 so the next completion is refused and the task stays active.
		run(new SuspendProcessInstanceCmd(901L, null, "manual"));
		assertEquals("流程已挂起，请联系管理员。", error(new CompleteTaskCmd(9011L, 1L, vars("auditNumber", "submit"), false)));
		assertEquals(1, activeTasks("1001").size());
	}

	@Test
	public void firstStartOffersTheNextAuditNodeAndABillInTheProcessReadsItsActiveTask() {
		// Bill 1002 has no instance, so the first start offers the model's top-level setting
		// "only" and next node audit1. Bill 1001 is already at submit1, so it gets that node's
		// "assign" setting and assign values.
		Map<String, Object> first = run(new GetWfAssignPersonsCmd("demo_bill", "submit", bill("demo_bill", 1002L)));
		assertEquals(true, first.get("wfAssignPersons"));
		assertEquals(801L, first.get("procdefid"));
		assertEquals("submit1", first.get("nodeId"));
		assertEquals("only", first.get("participantscene"));
		assertEquals("audit1", first.get("nextNodeId"));
		Map<String, Object> inProcess = ServiceFactory.getService(IWorkflowService.class).getWfAssignPersons("demo_bill", "submit",
				bill("demo_bill", 1001L), new HashMap<>());
		assertEquals(true, inProcess.get("wfAssignPersons"));
		assertEquals(901L, inProcess.get("procinstid"));
		assertEquals("assign", inProcess.get("participantscene"));
		assertEquals("{\"audit1\":\"经理审批\"}", inProcess.get("nodeassignvalues"));
	}

	@Test
	public void noAssignmentForUnknownFormOperationNoProcessAReenteredNodeOrANodeWithoutOperation() {
		Map<String, Object> none = JSON.parseObject("{\"wfAssignPersons\":false}");
		// An unknown entity, an unknown operation and the audit operation each return a map
		// holding only wfAssignPersons false.
		assertEquals(none, run(new GetWfAssignPersonsCmd("no_bill", "submit", bill("no_bill", 1L))));
		assertEquals(none, run(new GetWfAssignPersonsCmd("demo_bill", "nosuchop", bill("demo_bill", 1002L))));
		assertEquals(none, run(new GetWfAssignPersonsCmd("demo_bill", "audit", bill("demo_bill", 1002L))));
		// With reassigning on and submit1 already ended once in 901, re-entering the node offers
		// no assignment.
		DB.update("update t_wf_procdef set fmodel = replace(fmodel, '\"reAssignPerson\":false', '\"reAssignPerson\":true')");
		DB.update("insert into t_wf_hiactinst (fid, fprocinstid, factid, fendtime) values (1, 901, 'submit1', current_timestamp)");
		assertEquals(false, run(new GetWfAssignPersonsCmd("demo_bill", "submit", bill("demo_bill", 1001L))).get("wfAssignPersons"));
		// Removing submit1's operationStr also turns assignment off.
		DB.update("update t_wf_procdef set fmodel = replace(fmodel, '\"operationStr\":\"submit\",', '')");
		assertEquals(false, run(new GetWfAssignPersonsCmd("demo_bill", "submit", bill("demo_bill", 1001L))).get("wfAssignPersons"));
	}

	@Test
	public void nextNodeWithoutPersonStopsTheSubmitWhenTheFormSaysSo() {
		DB.update("delete from t_wf_procdef");
		// Builds the definition again with an empty participant list, so audit1 has no one.
		definition(801, "false", "");
		DB.update("update t_wf_procdef set fmodel = replace(fmodel, '\"allowNextPersonWhenMatch\":true', '\"allowNextPersonWhenMatch\":false')");
		assertEquals(false, run(new GetWfAssignPersonsCmd("demo_bill", "submit", bill("demo_bill", 1002L))).get("wfAssignPersons"));
		// Once this config center row names demo_bill, an empty next node stops the submit with an
		// error naming process demo_audit and node 经理审批.
		DB.update("insert into t_wf_configcenter values ('wf.stopSubmitWhenNextPersonEmpty', 'demo_bill')");
		assertEquals("流程demo_audit的节点经理审批没有处理人，不能提交。",
				error(new GetWfAssignPersonsCmd("demo_bill", "submit", bill("demo_bill", 1002L))));
	}

	@Test
	public void approvalRecordsGroupPerInstanceWithCoordinationAndTheLatestOrNone() {
		// Bill 1006 has two instances, and 906 was created earlier; task 9062 has one auto and one
		// manual coordination.
		DB.update("insert into t_wf_hiprocinst (fid, fprocdefid, fbusinesskey, fentitynumber, fcreatedate) values"
				+ " (906, 801, '1006', 'demo_bill', '2026-02-01 09:00:00'), (907, 801, '1006', 'demo_bill', '2026-03-01 09:00:00')");
		DB.update("insert into t_wf_task (fid, fbusinesskey, fprocessinstanceid) values (9061, '1006', 906), (9062, '1006', 906),"
				+ " (9071, '1006', 907)");
		DB.update("insert into t_wf_comment (fid, ftaskid, fprocinstid, fuserid, fdecision, ftime) values (1, 9061, 906, 1, 'submit',"
				+ " '2026-02-01 09:00:00'), (2, 9062, 906, 2, 'Approve', '2026-02-01 10:00:00'), (3, 9071, 907, 1, 'submit', '2026-03-01 09:00:00')");
		DB.update("insert into t_wf_coordinate (fid, ftaskid, fprocinstid, fuserid, fauto, fmessage) values"
				+ " (11, 9062, 906, 3, true, 'auto'), (12, 9062, 906, 4, false, 'manual')");
		// Group 906 holds 2 comments plus 2 coordinations, so 4 children, with the auto one third
		// and the manual one fourth. The types are spelled as the command returns them.
		List<IApprovalRecordGroup> groups = run(new ApprovalRecordInclCoordinateCmd("1006"));
		assertEquals("906", groups.get(0).getGroup());
		assertEquals(4, groups.get(0).getChildren().size());
		assertEquals("autoCorrdinate", JSON.parseObject(JSON.toJSONString(groups.get(0).getChildren().get(2))).get("type"));
		assertEquals("manualCorrdinate", JSON.parseObject(JSON.toJSONString(groups.get(0).getChildren().get(3))).get("type"));
		// true lists every instance, oldest first; without coordination, 906 has only its 2
		// comments.
		List<IApprovalRecordGroup> all = run(new ApprovalRecordSupportAllCmd("1006", "demo_bill", true, null));
		assertEquals("906", all.get(0).getGroup());
		assertEquals("907", all.get(1).getGroup());
		assertEquals(2, all.get(0).getChildren().size());
		// false keeps only the newest instance, 907; a bill with no records gives null.
		List<IApprovalRecordGroup> latest = run(new ApprovalRecordSupportAllCmd("1006", "demo_bill", false, null));
		assertEquals(1, latest.size());
		assertEquals("907", latest.get(0).getGroup());
		assertNull(run(new ApprovalRecordSupportAllCmd("1099", "demo_bill", true, null)));
	}
}
