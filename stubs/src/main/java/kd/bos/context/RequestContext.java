package kd.bos.context;

/** Stand-in for the platform's request context: the current user, set by the host runner's user verb. */
public class RequestContext {
	private static final RequestContext CURRENT = new RequestContext();
	private String userId;

	public static RequestContext get() {
		return CURRENT;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
