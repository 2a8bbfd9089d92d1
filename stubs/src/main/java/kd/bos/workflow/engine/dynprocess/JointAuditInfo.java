package kd.bos.workflow.engine.dynprocess;

/** Stand-in for the engine's vote of one participant of a joint audit. */
public class JointAuditInfo {
	private final Long userId;
	private final String resultNumber;
	private final String desicisionType;
	private final String message;

	public JointAuditInfo(Long userId, String resultNumber, String desicisionType, String message) {
		this.userId = userId;
		this.resultNumber = resultNumber;
		this.desicisionType = desicisionType;
		this.message = message;
	}

	public Long getUserId() {
		return userId;
	}

	public String getResultNumber() {
		return resultNumber;
	}

	public String getDesicisionType() {
		return desicisionType;
	}

	public String getMessage() {
		return message;
	}
}
