package kd.bos.message.api;

/** Stand-in for an e-mail to send: what the gateway stand-in reads is kept, the rest is dropped. */
public class EmailInfo {
	private java.util.List<String> receiver;
	private java.util.List<String> copyReceiver;
	private java.util.List<String> secretReceiver;
	private String title;
	private String content;

	/**
	 * setContentMimeType, setSignleEmail, setAttachments and setAttachmentNames ignore their
	 * argument here, while the platform's e-mail info stores each value.
	 */
	public void setContentMimeType(String contentMimeType) {
	}

	public java.util.List<String> getReceiver() {
		return receiver;
	}

	public void setReceiver(java.util.List<String> receiver) {
		this.receiver = receiver;
	}

	public java.util.List<String> getCopyReceiver() {
		return copyReceiver;
	}

	public void setCopyReceiver(java.util.List<String> copyReceiver) {
		this.copyReceiver = copyReceiver;
	}

	public java.util.List<String> getSecretReceiver() {
		return secretReceiver;
	}

	public void setSecretReceiver(java.util.List<String> secretReceiver) {
		this.secretReceiver = secretReceiver;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSignleEmail(boolean signleEmail) {
	}

	public void setAttachments(java.util.List<String> attachments) {
	}

	public void setAttachmentNames(java.util.List<String> attachmentNames) {
	}

}
