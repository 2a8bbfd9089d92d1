package kd.bos.message.api;

/** Stand-in for an e-mail to send. */
public class EmailInfo {
	private String contentMimeType;
	private java.util.List<String> receiver;
	private java.util.List<String> copyReceiver;
	private java.util.List<String> secretReceiver;
	private String title;
	private String content;
	private boolean signleEmail;
	private java.util.List<String> attachments;
	private java.util.List<String> attachmentNames;

	public String getContentMimeType() {
		return contentMimeType;
	}

	public void setContentMimeType(String contentMimeType) {
		this.contentMimeType = contentMimeType;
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

	public boolean isSignleEmail() {
		return signleEmail;
	}

	public void setSignleEmail(boolean signleEmail) {
		this.signleEmail = signleEmail;
	}

	public java.util.List<String> getAttachments() {
		return attachments;
	}

	public void setAttachments(java.util.List<String> attachments) {
		this.attachments = attachments;
	}

	public java.util.List<String> getAttachmentNames() {
		return attachmentNames;
	}

	public void setAttachmentNames(java.util.List<String> attachmentNames) {
		this.attachmentNames = attachmentNames;
	}

}
