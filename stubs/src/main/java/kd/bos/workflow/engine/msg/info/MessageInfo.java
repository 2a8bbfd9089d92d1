package kd.bos.workflow.engine.msg.info;

/** Stand-in for the engine's message: its text, links, recipients, sender, attachment and parameters (and the title, content, tag and sender name in every language), and what it belongs to. */
public class MessageInfo implements java.io.Serializable {
	private Long id;
	private kd.bos.dataentity.entity.ILocaleString messageTitle;
	private kd.bos.dataentity.entity.ILocaleString messageContent;
	private String title;
	private String content;
	private String tag;
	private String type;
	private String entityNumber;
	private Long bizDataId;
	private java.util.List<Long> userIds;
	private String notifyType;
	private String contentUrl;
	private String mobContentUrl;
	private MessageAttachment attachment;
	private boolean signleEmail;
	private java.util.Map<String, Object> params = new java.util.HashMap<>();
	private Long senderId;
	private kd.bos.dataentity.entity.ILocaleString messageSenderName;
	private java.util.Date sendTime;
	private String operation;
	private boolean toAll;
	private String tplScene;
	private String source;
	private String nestEntityNumber;
	private Long nestBillId;
	private String nestBillno;
	private String nestAppid;
	private kd.bos.dataentity.entity.ILocaleString messageTag;
	private String channelMsgId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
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

	public Long getBizDataId() {
		return bizDataId;
	}

	public void setBizDataId(Long bizDataId) {
		this.bizDataId = bizDataId;
	}

	public java.util.List<Long> getUserIds() {
		return userIds;
	}

	public void setUserIds(java.util.List<Long> userIds) {
		this.userIds = userIds;
	}

	public String getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public String getMobContentUrl() {
		return mobContentUrl;
	}

	public void setMobContentUrl(String mobContentUrl) {
		this.mobContentUrl = mobContentUrl;
	}

	public MessageAttachment getAttachment() {
		return attachment;
	}

	public void setAttachment(MessageAttachment attachment) {
		this.attachment = attachment;
	}

	public boolean isSignleEmail() {
		return signleEmail;
	}

	public void setSignleEmail(boolean signleEmail) {
		this.signleEmail = signleEmail;
	}

	public java.util.Map<String, Object> getParams() {
		return params;
	}

	public void setParams(java.util.Map<String, Object> params) {
		this.params = params;
	}

	public kd.bos.dataentity.entity.ILocaleString getMessageTitle() {
		return messageTitle;
	}

	public void setMessageTitle(kd.bos.dataentity.entity.ILocaleString messageTitle) {
		this.messageTitle = messageTitle;
	}

	public kd.bos.dataentity.entity.ILocaleString getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(kd.bos.dataentity.entity.ILocaleString messageContent) {
		this.messageContent = messageContent;
	}

	/** The message type, as setType. */
	public void setMessageType(String messageType) {
		this.type = messageType;
	}

	public Long getSenderId() {
		return senderId;
	}

	public void setSenderId(Long senderId) {
		this.senderId = senderId;
	}

	public kd.bos.dataentity.entity.ILocaleString getMessageSenderName() {
		return messageSenderName;
	}

	public void setMessageSenderName(kd.bos.dataentity.entity.ILocaleString messageSenderName) {
		this.messageSenderName = messageSenderName;
	}

	public java.util.Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(java.util.Date sendTime) {
		this.sendTime = sendTime;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public boolean isToAll() {
		return toAll;
	}

	public void setToAll(boolean toAll) {
		this.toAll = toAll;
	}

	public String getTplScene() {
		return tplScene;
	}

	public void setTplScene(String tplScene) {
		this.tplScene = tplScene;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getNestEntityNumber() {
		return nestEntityNumber;
	}

	public void setNestEntityNumber(String nestEntityNumber) {
		this.nestEntityNumber = nestEntityNumber;
	}

	public Long getNestBillId() {
		return nestBillId;
	}

	public void setNestBillId(Long nestBillId) {
		this.nestBillId = nestBillId;
	}

	public String getNestBillno() {
		return nestBillno;
	}

	public void setNestBillno(String nestBillno) {
		this.nestBillno = nestBillno;
	}

	public String getNestAppid() {
		return nestAppid;
	}

	public void setNestAppid(String nestAppid) {
		this.nestAppid = nestAppid;
	}

	public kd.bos.dataentity.entity.ILocaleString getMessageTag() {
		return messageTag;
	}

	public void setMessageTag(kd.bos.dataentity.entity.ILocaleString messageTag) {
		this.messageTag = messageTag;
	}

	public String getChannelMsgId() {
		return channelMsgId;
	}

	public void setChannelMsgId(String channelMsgId) {
		this.channelMsgId = channelMsgId;
	}

	public void putParam(String key, Object value) {
		params.put(key, value);
	}

	/** A copy with the same values and its own parameter map and recipient list. */
	public MessageInfo copy() {
		MessageInfo copy = new MessageInfo();
		copy.id = id;
		copy.messageTitle = messageTitle;
		copy.messageContent = messageContent;
		copy.title = title;
		copy.content = content;
		copy.tag = tag;
		copy.type = type;
		copy.entityNumber = entityNumber;
		copy.bizDataId = bizDataId;
		copy.userIds = userIds == null ? null : new java.util.ArrayList<>(userIds);
		copy.notifyType = notifyType;
		copy.contentUrl = contentUrl;
		copy.mobContentUrl = mobContentUrl;
		copy.attachment = attachment;
		copy.signleEmail = signleEmail;
		copy.params = new java.util.HashMap<>(params);
		copy.senderId = senderId;
		copy.messageSenderName = messageSenderName;
		copy.sendTime = sendTime;
		copy.operation = operation;
		copy.toAll = toAll;
		copy.tplScene = tplScene;
		copy.source = source;
		copy.nestEntityNumber = nestEntityNumber;
		copy.nestBillId = nestBillId;
		copy.nestBillno = nestBillno;
		copy.nestAppid = nestAppid;
		copy.messageTag = messageTag;
		copy.channelMsgId = channelMsgId;
		return copy;
	}

	@Override
	public String toString() {
		return "MessageInfo{id=" + id + ", title=" + title + ", content=" + content + ", userIds=" + userIds + "}";
	}

}
