package kd.bos.db.archive;

/**
 * Stand-in for the platform's archive route of the current thread: the database route that is mapped to an
 * archive route (an empty archive route key reads the live data).
 */
public class ArchiveRoute {
	private static final ThreadLocal<ArchiveRoute> CURRENT = new ThreadLocal<>();
	private final String routeKey;
	private final String archiveRouteKey;

	private ArchiveRoute(String routeKey, String archiveRouteKey) {
		this.routeKey = routeKey;
		this.archiveRouteKey = archiveRouteKey;
	}

	public static ArchiveRoute get() {
		return CURRENT.get();
	}

	public static void mapRoute(String routeKey, String archiveRouteKey) {
		CURRENT.set(new ArchiveRoute(routeKey, archiveRouteKey));
		System.out.println("archive route " + routeKey + " -> " + archiveRouteKey);
	}

	/** Back to the live data. */
	public static void clear() {
		CURRENT.remove();
	}

	public String getRouteKey() {
		return routeKey;
	}

	public String getArchiveRouteKey() {
		return archiveRouteKey;
	}
}
