package kd.bos.workflow.design.proctpl.plugin;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Control-intensity properties of template cells: a cell's properties hold them under
 * "controlintensity" (an edge: bindToPrevNode, bindToNextNode; a node: mandatory and its sign).
 */
public class ProcTemplatePluginUtil {
	private static final String CONTROLINTENSITY = "controlintensity";

	public static Object getControlIntensityProperty(Map<String, Object> props, String key) {
		Object intensity = props.get(CONTROLINTENSITY);
		return intensity instanceof Map ? ((Map<?, ?>) intensity).get(key) : null;
	}

	public static void setMandatoryProperty(Map<String, Object> props, boolean mandatory) {
		controlIntensity(props).put("mandatory", mandatory);
	}

	public static void setMandatorySignProperty(Map<String, Object> props, Object sign) {
		controlIntensity(props).put("mandatorysign", sign);
	}

	/** The shape of the model whose outgoing list names the edge, or null. */
	public static String getPrevCellId(String bpmnJson, String edgeResourceId) {
		JSONArray shapes = JSON.parseObject(bpmnJson).getJSONArray("childShapes");
		for (Object item : shapes == null ? new JSONArray() : shapes) {
			JSONObject shape = (JSONObject) item;
			JSONArray outgoing = shape.getJSONArray("outgoing");
			for (Object out : outgoing == null ? new JSONArray() : outgoing) {
				if (edgeResourceId.equals(((JSONObject) out).getString("resourceId"))) {
					return shape.getString("resourceId");
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> controlIntensity(Map<String, Object> props) {
		return (Map<String, Object>) props.computeIfAbsent(CONTROLINTENSITY, k -> new HashMap<String, Object>());
	}
}
