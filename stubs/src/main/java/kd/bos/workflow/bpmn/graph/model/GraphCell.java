package kd.bos.workflow.bpmn.graph.model;

import java.util.Map;

/**
 * Stand-in for a cell of the designer's graph, a shape of the model JSON: {resourceId, stencil: {id},
 * properties, outgoing: [{resourceId}], target: {resourceId}}. Its properties are the model's own map.
 */
public class GraphCell extends GraphItem {

	public GraphCell(Map<String, Object> shape) {
		super(shape);
	}

	@SuppressWarnings("unchecked")
	public Stencil getStencil() {
		return new Stencil((String) ((Map<String, Object>) shape.get("stencil")).get("id"));
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> getProperties() {
		return (Map<String, Object>) shape.computeIfAbsent("properties", k -> new com.alibaba.fastjson.JSONObject());
	}

	/** The item an edge leads to, or null. */
	@SuppressWarnings("unchecked")
	public GraphItem getTarget() {
		Map<String, Object> target = (Map<String, Object>) shape.get("target");
		return target == null ? null : new GraphItem(target);
	}
}
