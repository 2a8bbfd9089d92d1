package kd.bos.workflow.engine.impl.util;

import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.Process;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.engine.delegate.VariableScope;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.util.condition.ConditionUtil;

/**
 * Stand-in for the engine's model helpers. A definition's schemes are rows of t_wf_scheme (id,
 * procdefid, condition); the first whose condition is empty or true applies.
 */
public class BpmnModelUtil {

	public static boolean instanceofUserTaskOnly(String category) {
		return "UserTask".equals(category);
	}

	public static boolean instanceofAuditTask(String category) {
		return "AuditTask".equals(category);
	}

	public static String getDecisionNameMultiKey(String elementId, String decisionId) {
		return elementId + "_decision_" + decisionId + "_name";
	}

	public static ILocaleString getMultiLangFieldValue(Long processInstanceId, String key, String value) {
		return new LocaleString(value);
	}

	public static UserTask getFirstUserTask(Process process) {
		for (FlowElement element : process.getFlowElements()) {
			if (element instanceof UserTask) {
				return (UserTask) element;
			}
		}
		return null;
	}

	public static Long filterSchemeByProcdefId(CommandContext commandContext, Long processDefinitionId, VariableScope scope) {
		for (Map<String, Object> scheme : DB.query("select fid, fcondition from t_wf_scheme where fprocdefid = ? order by fid",
				processDefinitionId)) {
			String condition = (String) scheme.get("fcondition");
			if (condition == null || condition.trim().isEmpty() || ConditionUtil.hasTrueCondition(condition, scope, null)) {
				return ((Number) scheme.get("fid")).longValue();
			}
		}
		return null;
	}
}
