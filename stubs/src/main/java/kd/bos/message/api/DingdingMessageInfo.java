package kd.bos.message.api;

/** Stand-in for a DingTalk message request: what the gateway stand-in reads is kept, the rest is dropped. */
public class DingdingMessageInfo {
	private String content;
	private String userIds;
	private boolean linkMsg;
	private String msgUrl;
	private String title;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserIds() {
		return userIds;
	}

	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}

	public boolean isLinkMsg() {
		return linkMsg;
	}

	public void setLinkMsg(boolean linkMsg) {
		this.linkMsg = linkMsg;
	}

	public String getMsgUrl() {
		return msgUrl;
	}

	public void setMsgUrl(String msgUrl) {
		this.msgUrl = msgUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * These two setters ignore their argument here; the platform's request class stores both
	 * values.
	 */
	public void setOpenInDing(boolean openInDing) {
	}

	public void setMessageType(String messageType) {
	}

}
