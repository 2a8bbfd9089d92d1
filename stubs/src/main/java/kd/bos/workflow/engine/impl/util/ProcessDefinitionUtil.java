package kd.bos.workflow.engine.impl.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.db.DB;
import kd.bos.workflow.bpmn.model.AllowNextPersonSettingModel;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.bpmn.model.Process;
import kd.bos.workflow.bpmn.model.SequenceFlow;

/**
 * Stand-in for the engine's process definitions: a definition is a row of t_wf_procdef (fkey its number) whose
 * fmodel is the process as JSON: { "allowNextPersonSettingModel", "elements": [{"type": the element
 * class (UserTask, AuditTask, ...), "id", ... its fields}]}, the elements in the order of the flow; and the
 * designer's model JSON as a BPMN model.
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

	/** The process of the JSON: a node per shape, a sequence flow per SequenceFlow shape (its source is the shape whose outgoing names it). */
	public static BpmnModel getBpmnModel(String modelJson) {
		JSONObject model = JSON.parseObject(modelJson);
		JSONArray shapes = model.getJSONArray("childShapes") == null ? new JSONArray() : model.getJSONArray("childShapes");
		Map<String, String> sources = new HashMap<>();
		for (Object shape : shapes) {
			JSONArray outgoing = ((JSONObject) shape).getJSONArray("outgoing");
			for (Object out : outgoing == null ? new JSONArray() : outgoing) {
				sources.put(((JSONObject) out).getString("resourceId"), ((JSONObject) shape).getString("resourceId"));
			}
		}
		Process process = new Process();
		process.setId(model.getString("resourceId"));
		process.setName(name(model));
		for (Object item : shapes) {
			JSONObject shape = (JSONObject) item;
			String type = shape.getJSONObject("stencil").getString("id");
			FlowElement element;
			if ("SequenceFlow".equals(type)) {
				SequenceFlow flow = new SequenceFlow();
				flow.setSourceRef(sources.get(shape.getString("resourceId")));
				flow.setTargetRef(shape.getJSONObject("target") == null ? null : shape.getJSONObject("target").getString("resourceId"));
				element = flow;
			} else {
				FlowNode node = new FlowNode();
				node.setType(type);
				element = node;
			}
			element.setId(shape.getString("resourceId"));
			element.setName(name(shape));
			process.getFlowElements().add(element);
		}
		BpmnModel bpmnModel = new BpmnModel();
		bpmnModel.setMainProcess(process);
		return bpmnModel;
	}

	private static String name(JSONObject shape) {
		JSONObject properties = shape.getJSONObject("properties");
		return properties == null ? null : properties.getString("name");
	}
}
