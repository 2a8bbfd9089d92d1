package kd.bos.context;

import kd.bos.lang.Lang;

/** Stand-in for the platform's request context: the current user, set by the host runner's user verb,
 * the account (tenant) of the run, the language of the request, and the trace id of the current run, which
 * the job runners renew for each job. */
public class RequestContext {
	private static RequestContext current = new RequestContext();
	private static int traces;
	private String userId;
	private String accountId = "1";
	private String tenantId = "1";
	private Lang lang = Lang.zh_CN;
	private String traceId = "trace-0";

	public static RequestContext get() {
		return current;
	}

	/** A new context, made the current one, of the current user and language. */
	public static RequestContext create() {
		RequestContext context = new RequestContext();
		context.userId = current.userId;
		context.lang = current.lang;
		context.traceId = current.traceId;
		current = context;
		return context;
	}

	public static void set(RequestContext context) {
		current = context;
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

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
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
