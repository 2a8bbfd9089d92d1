package kd.bos.workflow.engine.impl.util;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.db.DB;
import kd.bos.workflow.bpmn.model.AllowNextPersonSettingModel;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.Process;

/**
 * Stand-in for the engine's process definitions: a definition is a row of t_wf_procdef (fkey its number) whose
 * fmodel is the process as JSON: { "allowNextPersonSettingModel", "elements": [{"type": the element
 * class (UserTask, AuditTask, ...), "id", ... its fields}]}, the elements in the order of the flow.
 */
public class ProcessDefinitionUtil {

	public static BpmnModel getBpmnModel(Long processDefinitionId, Long processInstanceId) {
		if (processDefinitionId == null || processDefinitionId == 0L) {
			processDefinitionId = definitionOf(processInstanceId);
		}
		List<Map<String, Object>> rows = DB.query("select fkey, fmodel from t_wf_procdef where fid = ?", processDefinitionId);
		if (rows.isEmpty() || rows.get(0).get("fmodel") == null) {
			return null;
		}
		JSONObject json = JSON.parseObject((String) rows.get(0).get("fmodel"));
		Process process = new Process();
		process.setNumber((String) rows.get(0).get("fkey"));
		process.setAllowNextPersonSettingModel(json.getObject("allowNextPersonSettingModel", AllowNextPersonSettingModel.class));
		for (Object element : json.getJSONArray("elements")) {
			JSONObject fields = (JSONObject) element;
			try {
				Class<?> type = Class.forName(FlowElement.class.getPackage().getName() + "." + fields.getString("type"));
				process.getFlowElements().add((FlowElement) fields.toJavaObject(type));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException("no element type " + fields.getString("type"), e);
			}
		}
		BpmnModel model = new BpmnModel();
		model.setMainProcess(process);
		return model;
	}

	public static Process getProcessByProcInstId(Long processInstanceId) {
		BpmnModel model = getBpmnModel(null, processInstanceId);
		return model == null ? null : model.getMainProcess();
	}

	private static Long definitionOf(Long processInstanceId) {
		List<Map<String, Object>> rows = DB.query("select fprocessdefinitionid from t_wf_task where fprocessinstanceid = ?",
				processInstanceId);
		return rows.isEmpty() ? null : ((Number) rows.get(0).get("fprocessdefinitionid")).longValue();
	}
}
