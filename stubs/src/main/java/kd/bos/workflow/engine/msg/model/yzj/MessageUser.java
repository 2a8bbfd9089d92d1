package kd.bos.workflow.engine.msg.model.yzj;

/** Stand-in for a recipient's account on an outside channel: user, open id and company (eid). */
public class MessageUser {
	private Long userId;
	private String openId;
	private String eid;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

}
