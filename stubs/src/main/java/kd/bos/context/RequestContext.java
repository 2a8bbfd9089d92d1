package kd.bos.context;

/** Stand-in for the platform's request context: the current user, set by the host runner's user verb,
 * and the account (tenant) of the run. */
public class RequestContext {
	private static final RequestContext CURRENT = new RequestContext();
	private String userId;
	private String accountId = "1";

	public static RequestContext get() {
		return CURRENT;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAccountId() {
		return accountId;
	}
}
