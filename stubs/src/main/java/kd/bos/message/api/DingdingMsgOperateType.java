package kd.bos.message.api;

/** Stand-in for the DingTalk gateway's operation types. */
public enum DingdingMsgOperateType {
	CREATE("create");

	private final String number;

	DingdingMsgOperateType(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}
}
