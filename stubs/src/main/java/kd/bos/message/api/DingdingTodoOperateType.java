package kd.bos.message.api;

/** Stand-in for the DingTalk gateway's operation types. */
public enum DingdingTodoOperateType {
	CREATE("create"), DEAL("deal"), DELETE("delete");

	private final String number;

	DingdingTodoOperateType(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}
}
