package kd.bos.workflow.engine.msg.quantitysum;

/** A change of one user's message counts of one message type: the messages received and the unread ones. */
public class QuantitySummaryInfo {
	private Long userId;
	private String type;
	private int total;
	private int unread;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

}
