package kd.bos.workflow.engine.extitf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.host.Registry;
import kd.bos.orm.EntityTable;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.dynprocess.CustomizedAuditResult;
import kd.bos.workflow.engine.dynprocess.JointAuditInfo;
import kd.bos.workflow.engine.dynprocess.JointResultInfo;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntityImpl;

/**
 * Stand-in for the engine where it calls the plug-in of the node an execution is at (registered as
 * wfplugin.&lt;process key&gt;.&lt;node id&gt;): the node's participants, its condition, and the customized
 * decision of a joint audit, whose votes are the comments on the node's tasks (one task a participant).
 */
public class WorkflowPluginHelper {

	public static List<Long> calcUserIds(Long executionId) {
		ExecutionEntity execution = execution(executionId);
		List<Long> userIds = plugin(execution).calcUserIds(execution);
		System.out.println("participants of " + execution.getActivityId() + ": " + userIds);
		return userIds;
	}

	public static boolean hasTrueCondition(Long executionId) {
		ExecutionEntity execution = execution(executionId);
		boolean result = plugin(execution).hasTrueCondition(execution);
		System.out.println("condition at " + execution.getActivityId() + ": " + result);
		return result;
	}

	/**
	 * Asks the plug-in whether the joint audit at the execution's node is over and passed; when it is
	 * over, the node's open tasks end, approved or rejected.
	 */
	public static CustomizedAuditResult jointAudit(Long executionId) {
		ExecutionEntity execution = execution(executionId);
		Object[] node = { execution.getProcessInstanceId(), execution.getActivityId() };
		List<JointAuditInfo> votes = new ArrayList<>();
		for (Map<String, Object> vote : DB.query("select c.fuserid, c.fdecision, c.fdecisiontype, c.fmessage from t_wf_comment c"
				+ " join t_wf_task t on c.ftaskid = t.fid where t.fprocessinstanceid = ? and t.ftaskdefinitionkey = ?"
				+ " order by c.ftime", node)) {
			votes.add(new JointAuditInfo((Long) vote.get("fuserid"), (String) vote.get("fdecision"),
					(String) vote.get("fdecisiontype"), (String) vote.get("fmessage")));
		}
		int all = ((Number) DB.query("select count(*) from t_wf_task where fprocessinstanceid = ? and ftaskdefinitionkey = ?",
				node).get(0).values().iterator().next()).intValue();
		CustomizedAuditResult result = plugin(execution).getJointAuditResult(execution, new JointResultInfo(votes, all));
		if (result.isOver()) {
			int closed = DB.update("update t_wf_task set factive = false, fhandlestate = ? where fprocessinstanceid = ?"
					+ " and ftaskdefinitionkey = ? and factive = true", result.isPass() ? "approved" : "rejected", node[0], node[1]);
			System.out.println("joint audit at " + node[1] + " is over, " + (result.isPass() ? "passed" : "not passed")
					+ ": " + closed + " open tasks ended");
		} else {
			System.out.println("joint audit at " + node[1] + " goes on: " + votes.size() + " of " + all + " votes");
		}
		return result;
	}

	private static ExecutionEntity execution(Long executionId) {
		return new ExecutionEntityImpl(EntityTable.load(ExecutionEntityImpl.ENTITY, "*",
				new QFilter[] { new QFilter("id", "=", executionId) })[0]);
	}

	private static IWorkflowPlugin plugin(ExecutionEntity execution) {
		Object key = DB.query("select fkey from t_wf_procdef where fid = ?", execution.getProcessDefinitionId()).get(0)
				.get("fkey");
		return Registry.instances("wfplugin." + key + "." + execution.getActivityId(), IWorkflowPlugin.class).get(0);
	}
}
