package kd.bos.workflow.bpmn.model;

/** Stand-in for a BPMN flow element: its id and name. */
public class FlowElement {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
