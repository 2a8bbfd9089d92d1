package kd.bos.workflow.engine.impl.persistence.entity.job;

/** Stand-in for the engine's job states and their stored numbers. */
public enum JobStateEnum {
	CREATED("created"), RUNNING("running"), SUCCESS("success"), ERRORED("errored"), COMPLETED("completed"),
	EXECUTING("executing");

	private final String number;

	JobStateEnum(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}
}
