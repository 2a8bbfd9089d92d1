package kd.bos.workflow.engine.impl.persistence.entity.management;

/** Stand-in for the workflow engine's execution states; the code is the execution's suspensionstate. */
public enum ManagementConstants {
	ACTIVE("1"), SUSPENDED("2");

	private final String stateCode;

	ManagementConstants(String stateCode) {
		this.stateCode = stateCode;
	}

	public String getStateCode() {
		return stateCode;
	}
}
