package kd.bos.workflow.engine.msg;

/** Stand-in for the workflow's own message template scenes, whose links the message centre leaves as they are. */
public enum MessageTypeEnum {
	NOTICE("notice"), ACTIVITY("activity");

	private final String number;

	MessageTypeEnum(String number) {
		this.number = number;
	}

	/** True when the scene is one of these. */
	public static boolean isExit(String scene) {
		for (MessageTypeEnum type : values()) {
			if (type.number.equals(scene)) {
				return true;
			}
		}
		return false;
	}
}
