package kd.bos.workflow.bpmn.graph.model;

import java.util.Map;

/** Stand-in for an item of the designer's graph (a shape of the model JSON): its resource id. */
public class GraphItem {
	protected final Map<String, Object> shape;

	public GraphItem(Map<String, Object> shape) {
		this.shape = shape;
	}

	public String getResourceId() {
		return (String) shape.get("resourceId");
	}
}
