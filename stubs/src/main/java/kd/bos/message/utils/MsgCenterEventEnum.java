package kd.bos.message.utils;

/** Stand-in for the message centre's events. */
public enum MsgCenterEventEnum {
	CREATE_MSG_EVT("wf.AfterCreateMessageEvent");

	private final String code;

	MsgCenterEventEnum(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
