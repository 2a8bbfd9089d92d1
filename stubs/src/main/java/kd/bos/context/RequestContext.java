package kd.bos.context;

import kd.bos.lang.Lang;

/** Stand-in for the platform's request context: the current user, set by the host runner's user verb,
 * the account (tenant) of the run, the language of the request, and the trace id of the current run, which
 * the job runners renew for each job. */
public class RequestContext {
	private static final RequestContext CURRENT = new RequestContext();
	private static int traces;
	private String userId;
	private String accountId = "1";
	private Lang lang = Lang.zh_CN;
	private String traceId = "trace-0";

	public static RequestContext get() {
		return CURRENT;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/** The current user's id (0 when no user is set). */
	public long getCurrUserId() {
		return userId == null ? 0L : Long.parseLong(userId);
	}

	public Lang getLang() {
		return lang;
	}

	public void setLang(Lang lang) {
		this.lang = lang;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getTenantId() {
		return accountId;
	}

	public String getClient() {
		return "web";
	}

	public String getTraceId() {
		return traceId;
	}

	/** Starts a new trace and returns its id. */
	public synchronized String newTrace() {
		traceId = "trace-" + ++traces;
		return traceId;
	}
}
