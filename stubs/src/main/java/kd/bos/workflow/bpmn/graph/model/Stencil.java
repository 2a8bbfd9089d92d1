package kd.bos.workflow.bpmn.graph.model;

/** Stand-in for the stencil of a graph cell: its type, such as UserTask or SequenceFlow. */
public class Stencil {
	private final String id;

	public Stencil(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
