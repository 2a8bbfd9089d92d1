package kd.bos.message.api;

/** Stand-in for the message centre's channel numbers: the ones the parts name. */
public enum MessageChannels {
	MC("mcenter");

	private final String number;

	MessageChannels(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}
}
