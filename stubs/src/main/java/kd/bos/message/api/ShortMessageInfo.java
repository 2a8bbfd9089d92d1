package kd.bos.message.api;

/** Stand-in for a short message to send. */
public class ShortMessageInfo {
	private String message;
	private java.util.List<String> phone;
	private java.util.Map<String, Object> useridAndPhone;
	private String signature;
	private String bizDataId;
	private String type;
	private String entityNumber;
	private Long messageId;
	private String tag;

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

	public java.util.Map<String, Object> getUseridAndPhone() {
		return useridAndPhone;
	}

	public void setUseridAndPhone(java.util.Map<String, Object> useridAndPhone) {
		this.useridAndPhone = useridAndPhone;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getBizDataId() {
		return bizDataId;
	}

	public void setBizDataId(String bizDataId) {
		this.bizDataId = bizDataId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	public Long getMessageId() {
		return messageId;
	}

	public void setMessageId(Long messageId) {
		this.messageId = messageId;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}
