package kd.bos.workflow.bpmn.model;

/** Stand-in for a BPMN compensation task: the operations run per error code on the bill entity. */
public class CompensateTask extends FlowElement {
	private java.util.List<CompensateOperation> operations;
	private String entityId;

	public java.util.List<CompensateOperation> getOperations() {
		return operations;
	}

	public void setOperations(java.util.List<CompensateOperation> operations) {
		this.operations = operations;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

}
