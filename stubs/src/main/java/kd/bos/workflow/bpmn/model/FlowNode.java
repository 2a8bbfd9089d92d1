package kd.bos.workflow.bpmn.model;

/** Stand-in for a BPMN node of a model read from the designer's JSON: its stencil type. */
public class FlowNode extends FlowElement {
	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
