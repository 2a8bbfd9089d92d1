package kd.bos.message.api;

/** Stand-in for a short message to send: what the gateway stand-in reads is kept, the rest is dropped. */
public class ShortMessageInfo {
	private String message;
	private java.util.List<String> phone;
	private String signature;
	private String type;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public java.util.List<String> getPhone() {
		return phone;
	}

	public void setPhone(java.util.List<String> phone) {
		this.phone = phone;
	}

	/**
	 * Setters with empty bodies ignore their argument here, unlike the platform's class, which
	 * stores each value.
	 */
	public void setUseridAndPhone(java.util.Map<String, Object> useridAndPhone) {
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setBizDataId(String bizDataId) {
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setEntityNumber(String entityNumber) {
	}

	public void setMessageId(Long messageId) {
	}

	public void setTag(String tag) {
	}

}
