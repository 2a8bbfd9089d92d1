package kd.bos.workflow.engine.extitf;

import java.util.List;

import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.dynprocess.CustomizedAuditResult;
import kd.bos.workflow.engine.dynprocess.JointResultInfo;

/**
 * Stand-in for the engine's node plug-in (see WorkflowPluginHelper): it may give a node's participants,
 * its condition and the decision of a customized joint audit. A method a plug-in leaves out gives no
 * answer.
 */
public interface IWorkflowPlugin {

	default List<Long> calcUserIds(AgentExecution execution) {
		return null;
	}

	default boolean hasTrueCondition(AgentExecution execution) {
		return false;
	}

	default CustomizedAuditResult getJointAuditResult(AgentExecution execution, JointResultInfo customizedAuditResultInfo) {
		return null;
	}
}
