/*
 * Runs bill operations on a demo bill entity against rows seeded in setUp and checks what the
 * workflow hooks do: submit stopping to ask for the next participant, a refusal from the workflow
 * service, the sensitive-field check on save, the bills handed to the engine, and unsubmit
 * refusals. Outcomes are read from the result's flags and error messages, the option variables,
 * the bill status column and printed output.
 */
package kd.bos.workflow.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.EntityTable;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.BillOperationService;

/** Bill operations through the platform's operation service, which calls the registered lifecycle facade. */
public class EntityFacadeForWorkflowImplTest {

	@Before
	public void setUp() {
		// The table is created once and emptied with the others below, so every test starts from
		// the same rows.
		DB.update("create table if not exists t_demo_bill (fid bigint primary key, fbillno varchar(50), fbillstatus varchar(1), famount decimal(10,2))");
		for (String table : new String[] { "t_demo_bill", "t_wf_procdef", "t_wf_sensitivefield", "t_wf_hiprocinst", "t_wf_comment",
				"t_wf_execution", "t_wf_task", "t_meta_operate" }) {
			DB.update("delete from " + table);
		}
		// Bills 1001 and 1002 are in status A with no process; 1003 to 1005 are in status B and
		// get the history process instances inserted below, so they count as in process.
		DB.update("insert into t_demo_bill values (1001, 'B-1', 'A', 100), (1002, 'B-2', 'A', 200), (1003, 'B-3', 'B', 300),"
				+ " (1004, 'B-4', 'B', 400), (1005, 'B-5', 'B', 500)");
		// Definition 501 binds the submit operation of demo_bill, and its model turns on choosing
		// the next participant, which is what stops the first submit.
		DB.update("insert into t_wf_procdef (fid, fkey, fname, fversion, fentitynumber, foperation, fmodel) values (501, 'p', 'P', 1,"
				+ " 'demo_bill', 'submit', '{\"allowNextPersonSettingModel\":{\"allowNextPersonWhenMatch\":true,\"allowNextPersonSetting\":"
				+ "{\"participantScene\":\"only\"}},\"elements\":[{\"type\":\"UserTask\",\"id\":\"n1\",\"operationStr\":\"submit\"},"
				+ "{\"type\":\"AuditTask\",\"id\":\"n2\",\"name\":\"A\",\"participants\":[1]}]}')");
		DB.update("insert into t_meta_operate values ('demo_bill', 'submit', '提交')");
		DB.update("insert into t_wf_hiprocinst (fid, fbusinesskey, fentitynumber) values (7003, '1003', 'demo_bill'),"
				+ " (7004, '1004', 'demo_bill'), (7005, '1005', 'demo_bill')");
	}

	private static OperationResult run(String operation, OperateOption option, Object... pks) {
		DynamicObject[] bills = EntityTable.load("demo_bill", "*", new QFilter[] { new QFilter("id", "in", pks) });
		return BillOperationService.create(operation).execute("demo_bill", operation, bills, option, true);
	}

	/**
	 * Arguments are name, value pairs; an odd count throws on the missing value.
	 */
	private static OperateOption option(String... variables) {
		OperateOption option = new OperateOption();
		for (int i = 0; i < variables.length; i += 2) {
			option.setVariableValue(variables[i], variables[i + 1]);
		}
		return option;
	}

	/**
	 * Each error prints as pk:message; an error not tied to one bill prints with pk null.
	 */
	private static List<String> messages(OperationResult result) {
		List<String> messages = new ArrayList<>();
		for (OperateErrorInfo error : result.getAllErrorInfo()) {
			messages.add(error.getPkValue() + ":" + error.getMessage());
		}
		return messages;
	}

	private static String status(Object pk) {
		return (String) DB.query("select fbillstatus from t_demo_bill where fid = ?", pk).get(0).get("fbillstatus");
	}

	@Test
	public void submitStopsUntilTheNextParticipantIsChosen() {
		OperateOption option = option();
		// The first submit fails with the assign flag set and writes wfAssignPersons and procdefid
		// into the same option, which is reused below; status stays A.
		OperationResult result = run("submit", option, 1001L);
		assertFalse(result.isSuccess());
		assertTrue(result.isNeedWfAssignPersons());
		assertEquals("true", option.getVariables().get("wfAssignPersons"));
		assertEquals("501", option.getVariables().get("procdefid"));
		assertEquals("A", status(1001L));
		// the choice made: resubmitted with the variables it got, without and with the callback flag
		assertFalse(run("submit", option, 1001L).isSuccess());
		// Only with wfAssignCallbackFlag set does the resubmit go through and move the bill to B.
		option.setVariableValue("wfAssignCallbackFlag", "true");
		assertTrue(run("submit", option, 1001L).isSuccess());
		assertEquals("B", status(1001L));
		// ignoreAssignPerson lets a fresh submit skip the choice entirely.
		assertTrue(run("submit", option("ignoreAssignPerson", "true"), 1002L).isSuccess());
	}

	@Test
	public void twoBillsNeedingTheNextParticipantCannotBeSubmittedTogether() {
		// Two bills that both need a next participant fail together with one error bound to no
		// bill, and the assign flag stays unset.
		OperationResult result = run("submit", option(), 1001L, 1002L);
		assertFalse(result.isSuccess());
		assertFalse(result.isNeedWfAssignPersons());
		assertEquals("[null:在需要指定下一步参与人的情况下不允许多选。]", messages(result).toString());
	}

	@Test
	public void aRefusalOfTheWorkflowServiceStopsTheSubmitWithItsMessage() {
		// The new model has no participant setting and its audit node, named Boss, has no
		// participants; the config center entry naming demo_bill makes an empty next person stop
		// the submit, with a message naming the node.
		DB.update("update t_wf_procdef set fmodel = '{\"allowNextPersonSettingModel\":{},\"elements\":[{\"type\":\"UserTask\",\"id\":\"n1\",\"operationStr\":\"submit\"},"
				+ "{\"type\":\"AuditTask\",\"id\":\"n2\",\"name\":\"Boss\"}]}'");
		DB.update("merge into t_wf_configcenter (fkey, fvalue) key (fkey) values ('wf.stopSubmitWhenNextPersonEmpty', 'demo_bill')");
		try {
			OperationResult result = run("submit", option(), 1001L);
			assertFalse(result.isSuccess() || result.isNeedWfAssignPersons());
			assertTrue(messages(result).get(0).contains("Boss"));
			assertEquals("A", status(1001L));
		} finally {
			// The config row is removed even when an assertion fails, so later tests submit
			// without it.
			DB.update("delete from t_wf_configcenter");
		}
	}

	@Test
	public void changingASensitiveFieldOfABillInProcessStopsTheSave() {
		// amount is registered as sensitive for demo_bill, and bill 1003 is in process.
		DB.update("insert into t_wf_sensitivefield values ('demo_bill', 'amount')");
		DynamicObject bill = EntityTable.load("demo_bill", "*", new QFilter[] { new QFilter("id", "=", 1003L) })[0];
		bill.set("amount", 333);
		// 333 differs from the saved 300, so the save is refused with the field named and the
		// stored amount stays 300.
		OperationResult result = BillOperationService.create("save").execute("demo_bill", "save", new DynamicObject[] { bill }, option(), false);
		assertEquals("[1003:单据在流程中，不能修改敏感字段[amount]。]", messages(result).toString());
		assertEquals(300, ((Number) DB.query("select famount from t_demo_bill where fid = 1003").get(0).get("famount")).intValue());
		bill.set("amount", 300);
		bill.set("billno", "B-3a");
		// Setting amount back to 300 compares equal to the stored decimal by value, and billno is
		// not sensitive, so this save goes through.
		assertTrue(BillOperationService.create("save").execute("demo_bill", "save", new DynamicObject[] { bill }, option(), false).isSuccess());
	}

	@Test
	public void theOperatedBillsReachTheWorkflowEngine() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped to capture the engine's printed line and is restored in finally
		// even if the run throws.
		System.setOut(new PrintStream(printed));
		try {
			run("submit", option("ignoreAssignPerson", "true"), 1001L, 1002L);
		} finally {
			System.setOut(out);
		}
		// Both keys reach the engine in one call, together with the entity and operation.
		assertTrue(printed.toString().contains("workflow engine: submit done on demo_bill [1001, 1002]"));
	}

	@Test
	public void unsubmitIsRefusedForBillsWhoseRunningProcessCannotBeWithdrawn() {
		// 1004's process instance gets a comment row and 1005 gets an execution with suspension
		// state 2; 1001 has no process and 1003's is left as seeded.
		DB.update("insert into t_wf_comment (fid, fprocinstid) values (8004, 7004)");
		DB.update("insert into t_wf_execution (fid, fsuspensionstate) values (7005, '2')");
		DB.update("insert into t_meta_operate values ('demo_bill', 'unsubmit', '撤销')");
		OperationResult result = run("unsubmit", option(), 1001L, 1003L, 1004L, 1005L);
		// Only 1004 and 1005 are refused, yet 1003 keeps status B, so no bill in the batch is
		// unsubmitted when any is refused.
		assertEquals("[1004:单据在流转中或重试时不能撤销；流程已挂起或已结束不能撤销。, 1005:流程已挂起，不能撤销。]", messages(result).toString());
		assertEquals("B", status(1003L));
		// Without the refused bills the batch passes and 1003 returns to A.
		assertTrue(run("unsubmit", option(), 1001L, 1003L).isSuccess());
		assertEquals("A", status(1003L));
		// The WF variable lets 1004 be unsubmitted despite its comment row.
		assertTrue(run("unsubmit", option("WF", "true"), 1004L).isSuccess());
	}
}
