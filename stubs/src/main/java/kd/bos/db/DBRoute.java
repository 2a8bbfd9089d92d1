package kd.bos.db;

/** Stand-in for the platform's database route: every route reaches the one H2 database of the run. */
public class DBRoute {
	public static final DBRoute workflow = new DBRoute("wf");
	public static final DBRoute basedata = new DBRoute("sys");
	private final String routeKey;

	public DBRoute(String routeKey) {
		this.routeKey = routeKey;
	}

	public static DBRoute of(String routeKey) {
		return new DBRoute(routeKey);
	}

	public String getRouteKey() {
		return routeKey;
	}
}
