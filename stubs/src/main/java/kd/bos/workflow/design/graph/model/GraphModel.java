package kd.bos.workflow.design.graph.model;

import java.util.Iterator;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.workflow.bpmn.graph.model.GraphCell;

/** Stand-in for the designer's graph model: the model JSON (its shapes under childShapes), edited in place. */
public class GraphModel {
	private final JSONObject model;

	public GraphModel(String bpmnModelJson) {
		model = JSON.parseObject(bpmnModelJson);
	}

	public String getBpmnModelJson() {
		return model.toJSONString();
	}

	/** The cell of the shape with the resource id, or null. */
	public GraphCell getGraphCell(String resourceId) {
		for (Object shape : shapes()) {
			if (resourceId.equals(((JSONObject) shape).getString("resourceId"))) {
				return new GraphCell((JSONObject) shape);
			}
		}
		return null;
	}

	/** Removes the shape with the resource id, and the other shapes' outgoing links to it. */
	public void removeGraphCell(String resourceId) {
		for (Iterator<Object> shapes = shapes().iterator(); shapes.hasNext();) {
			Map<?, ?> shape = (Map<?, ?>) shapes.next();
			if (resourceId.equals(shape.get("resourceId"))) {
				shapes.remove();
			} else if (shape.get("outgoing") instanceof JSONArray) {
				((JSONArray) shape.get("outgoing")).removeIf(out -> resourceId.equals(((Map<?, ?>) out).get("resourceId")));
			}
		}
	}

	private JSONArray shapes() {
		JSONArray shapes = model.getJSONArray("childShapes");
		return shapes == null ? new JSONArray() : shapes;
	}
}
