package kd.bos.workflow.engine.msg.info;

/** Stand-in for a message's attachment: the files (their paths) and names. */
public class MessageAttachment implements java.io.Serializable {
	private java.util.List<String> attachments;
	private java.util.List<String> attachmentNames;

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
