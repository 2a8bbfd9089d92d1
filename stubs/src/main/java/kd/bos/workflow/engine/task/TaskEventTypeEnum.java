package kd.bos.workflow.engine.task;

/** Stand-in for the engine's task events. */
public enum TaskEventTypeEnum {
	COMPLATE_TASK_EVENT("wf.AfterCompleteTaskEvent");

	private final String code;

	TaskEventTypeEnum(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
