package kd.bos.workflow.bpmn.model;

/** Stand-in for a compensation operation: the error code it answers and the operation it runs. */
public class CompensateOperation {
	private String errorCode;
	private String operation;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

}
