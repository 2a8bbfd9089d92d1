/*
 * Tests node plug-ins through WorkflowPluginHelper on process instance 41 of definition 31, with
 * execution 81 at UserTask1 and execution 82 at JointTask. The participant and condition plug-ins
 * each raise the process variable accessNum by one. The joint-audit plug-in ends the joint node
 * only when the process variables customizedAuditResultOver and customizedAuditResultPass say so.
 */
package kd.bos.workflow.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.workflow.engine.dynprocess.CustomizedAuditResult;
import kd.bos.workflow.engine.extitf.WorkflowPluginHelper;

public class WorkflowNodePluginsTest {

	@Before
	public void setUp() {
		for (String table : new String[] { "t_wf_procdef", "t_wf_execution", "t_wf_variable", "t_wf_task", "t_wf_comment" }) {
			DB.update("delete from " + table);
		}
		DB.update("insert into t_wf_procdef (fid, fkey) values (31, 'proc_leave')");
		DB.update("insert into t_wf_execution (fid, fprocessinstanceid, fprocessdefinitionid, factivityid) values"
				+ " (81, 41, 31, 'UserTask1'), (82, 41, 31, 'JointTask')");
	}

	/**
	 * Returns the stored value of a variable of instance 41. If the variable is absent, get(0)
	 * throws IndexOutOfBoundsException.
	 */
	private static Object variable(String name) {
		return DB.query("select fvalue from t_wf_variable where fprocinstid = 41 and fname = ?", name).get(0).get("fvalue");
	}

	@Test
	public void participantAndConditionEachAddOneToAccessNumOnTheProcess() {
		// accessNum starts at 4. calcUserIds makes it 5 and hasTrueCondition makes it 6.
		DB.update("insert into t_wf_variable values (41, 'accessNum', '\"4\"')");
		// The participant plug-in returns the current user, so this id decides the single
		// receiver.
		RequestContext.get().setUserId("1001");
		assertEquals(Collections.singletonList(1001L), WorkflowPluginHelper.calcUserIds(81L));
		assertEquals("5", variable("accessNum"));
		assertTrue(WorkflowPluginHelper.hasTrueCondition(81L));
		assertEquals("6", variable("accessNum"));
	}

	@Test
	public void jointAuditEndsTheNodeOnlyWhenTheProcessVariablesSaySo() {
		DB.update("insert into t_wf_task (fid, factive, ftaskdefinitionkey, fprocessinstanceid) values"
				+ " (91, true, 'JointTask', 41), (92, true, 'JointTask', 41), (93, true, 'UserTask1', 41)");
		// Only task 91 has a consent comment. Without the variables the node stays open and all
		// three tasks stay active.
		DB.update("insert into t_wf_comment (fid, ftaskid, fuserid, fdecision) values (95, 91, 1001, 'Consent')");
		CustomizedAuditResult result = WorkflowPluginHelper.jointAudit(82L);
		assertFalse(result.isOver());
		assertEquals(3L, DB.query("select count(*) n from t_wf_task where factive").get(0).get("n"));
		// Over "TRUE" with pass "no" ends the node unpassed. Both JointTask tasks are marked
		// rejected, and one active task is left.
		DB.update("insert into t_wf_variable values (41, 'customizedAuditResultOver', '\"TRUE\"'),"
				+ " (41, 'customizedAuditResultPass', '\"no\"')");
		result = WorkflowPluginHelper.jointAudit(82L);
		assertTrue(result.isOver());
		assertFalse(result.isPass());
		assertEquals(Collections.singletonList(Collections.singletonMap("fhandlestate", "rejected")),
				DB.query("select distinct fhandlestate from t_wf_task where ftaskdefinitionkey = 'JointTask'"));
		assertEquals(1L, DB.query("select count(*) n from t_wf_task where factive").get(0).get("n"));
	}
}
