/*
 * Tests the task-center permission checks against one task row. Each check passes for the user who
 * holds its role on task 301 or its process. It fails for user 11 with a tip naming that role.
 * Single-row checks refuse zero or two selected rows with a count tip, while the batch participant
 * check only asks for at least one row. The delegation-owner checks pass only for the creator
 * while a setting is edited or listed.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public class TCCheckPermUtilTest {
	/**
	 * Task list recreated before each test with task 301 selected. The checks read that selection
	 * and post their tips to this list.
	 */
	private ListView list;

	@Before
	public void task() {
		for (String table : new String[] { "t_wf_hiprocinst", "t_wf_task", "t_wf_participant", "t_wf_delegatesetting" }) {
			DB.update("delete from " + table);
		}
		// Task 301 of process 201 (started by 7): assignee 8, participant 8, coordinator 9, transferrer 10.
		DB.update("insert into t_wf_hiprocinst (fid, fstarterid) values (201, 7)");
		// Task 302 only serves as a second selectable row.
		DB.update("insert into t_wf_task (fid, fprocessinstanceid, fassigneeid) values (301, 201, 8), (302, 201, 9)");
		DB.update("insert into t_wf_participant (fid, ftaskid, fuserid, ftype) values (1, 301, 8, 'participant'), (2, 301, 9, 'coordinator'), (3, 301, 10, 'transferrer')");
		list = new ListView("wf_task");
		list.select(Arrays.asList(301L));
	}

	/**
	 * Newest message on the list, where a failing check leaves its tip.
	 */
	private String last() {
		return list.getMessages().get(list.getMessages().size() - 1);
	}

	@Test
	public void eachCheckPassesItsUserAndTellsAnother() {
		// The user id is switched through the request context before each group of checks.
		RequestContext.get().setUserId("8");
		assertTrue(TCCheckPermUtil.checkTaskAssignee(list.getSelectedRows(), list));
		assertTrue(TCCheckPermUtil.checkTaskParticipants("batchFlag", list.getSelectedRows(), list));
		// The third argument names the operation. Here the assignee passes with toHandler, and the
		// starter later passes with APPLYED.
		assertTrue(TCCheckPermUtil.checkTaskRelationOrProcessStarter(list.getSelectedRows(), list, "toHandler"));
		RequestContext.get().setUserId("10");
		assertTrue(TCCheckPermUtil.checkTaskTransfer(list.getSelectedRows(), list));
		assertTrue(TCCheckPermUtil.checkTaskRelation(list.getSelectedRows(), list));
		RequestContext.get().setUserId("7");
		assertTrue(TCCheckPermUtil.checkProcessStarter(list.getSelectedRows(), list));
		assertTrue(TCCheckPermUtil.checkTaskRelationOrProcessStarter(list.getSelectedRows(), list, "APPLYED"));
		RequestContext.get().setUserId("9");
		// This check takes task ids rather than selected rows and leaves no tip. The coordinator
		// passes it.
		assertTrue(TCCheckPermUtil.checkIsTaskParticipantsOrCoordinate(Arrays.asList(301L)));
		RequestContext.get().setUserId("11");
		assertFalse(TCCheckPermUtil.checkTaskAssignee(list.getSelectedRows(), list));
		assertEquals("tip: 您不是任务办理人，无权操作。", last());
		// A null batch flag still fails with the participant tip for a user outside the task.
		assertFalse(TCCheckPermUtil.checkTaskParticipants(null, list.getSelectedRows(), list));
		assertEquals("tip: 您不是任务参与人，无权操作。", last());
		assertFalse(TCCheckPermUtil.checkTaskTransfer(list.getSelectedRows(), list));
		assertEquals("tip: 您不是任务转办人，无权操作。", last());
		assertFalse(TCCheckPermUtil.checkProcessStarter(list.getSelectedRows(), list));
		assertEquals("tip: 您不是流程发起人，无权操作。", last());
		assertFalse(TCCheckPermUtil.checkTaskRelationOrProcessStarter(list.getSelectedRows(), list, "toApply"));
		assertEquals("tip: 您不是任务的干系人或流程发起人，无权操作。", last());
		assertFalse(TCCheckPermUtil.checkIsTaskParticipantsOrCoordinate(Arrays.asList(301L)));
	}

	@Test
	public void noRowOrTwoRowsAreRefused() {
		RequestContext.get().setUserId("8");
		// Two rows fail the single-row check with a count tip, even for the assignee of task 301.
		list.select(Arrays.asList(301L, 302L));
		assertFalse(TCCheckPermUtil.checkTaskRelation(list.getSelectedRows(), list));
		assertEquals("tip: 请选择一行数据，您当前选择了[2]行。", last());
		assertFalse(TCCheckPermUtil.checkTaskParticipants("batchFlag", list.getSelectedRows(), list));
		list.select(Collections.emptyList());
		assertFalse(TCCheckPermUtil.checkTaskAssignee(list.getSelectedRows(), list));
		assertEquals("tip: 请选择一行数据，您当前选择了[0]行。", last());
		// With the batch flag, an empty selection gets the at-least-one-row tip instead of the
		// count tip.
		assertFalse(TCCheckPermUtil.checkTaskParticipants("batchFlag", list.getSelectedRows(), list));
		assertEquals("tip: 请至少选择一行数据。", last());
	}

	@Test
	public void onlyTheCreatorPassesTheDelegationOwnerCheckWhenEditing() {
		DB.update("insert into t_wf_delegatesetting (fid, fconsignorid, ftrusteeid, fcreatorid) values (1, 7, 8, 7)");
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("wf_delegatesetting");
		parameter.setPkId(1L);
		parameter.setBillStatus(OperationStatus.EDIT);
		FormView view = FormView.open(parameter);
		RequestContext.get().setUserId("7");
		assertTrue(TCCheckPermUtil.checkDelegateOwner(view));
		RequestContext.get().setUserId("8");
		assertFalse(TCCheckPermUtil.checkDelegateOwner(view));
		assertEquals("tip: 您不是委托的创建人，无权操作。", view.getMessages().get(view.getMessages().size() - 1));
		// Changing the status on the parameter the view was opened with takes effect, so in view
		// status user 8 passes. A new setting without a primary key passes as well.
		parameter.setBillStatus(OperationStatus.VIEW);
		assertTrue(TCCheckPermUtil.checkDelegateOwner(view));
		BillShowParameter added = new BillShowParameter();
		added.setFormId("wf_delegatesetting");
		assertTrue(TCCheckPermUtil.checkDelegateOwner(FormView.open(added)));
		ListView settings = new ListView("wf_delegatesetting");
		settings.select(Arrays.asList(1L));
		// On the list, the check reads the creator of the selected setting: user 8 fails and user
		// 7 passes.
		assertFalse(TCCheckPermUtil.checkIsDelegateOwnerAndFromMsgCenter(settings.getSelectedRows(), settings));
		RequestContext.get().setUserId("7");
		assertTrue(TCCheckPermUtil.checkIsDelegateOwnerAndFromMsgCenter(settings.getSelectedRows(), settings));
	}
}
