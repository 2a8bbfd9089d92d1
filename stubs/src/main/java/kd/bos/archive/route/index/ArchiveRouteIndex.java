package kd.bos.archive.route.index;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Stand-in for the archive platform's route index (t_bos_archi_routeindex): which archive route holds the
 * archived rows of a table whose column has a value.
 */
public class ArchiveRouteIndex {

	/** The archive route keys that hold rows of the table matching every condition. */
	public static List<String> getArchiveRoute(DBRoute route, String table, Boolean unused,
			ArchiveRouteCondition[] conditions) {
		List<String> keys = null;
		for (ArchiveRouteCondition condition : conditions) {
			List<String> found = new ArrayList<>();
			for (Map<String, Object> row : DB.query("select distinct farchiveroutekey from t_bos_archi_routeindex"
					+ " where lower(ftable) = lower(?) and lower(fcolumn) = lower(?) and fvalue = ?", table,
					condition.getColumn(), String.valueOf(condition.getValue()))) {
				found.add((String) row.get("farchiveroutekey"));
			}
			if (keys == null) {
				keys = found;
			} else {
				keys.retainAll(found);
			}
		}
		return keys == null ? new ArrayList<>() : keys;
	}
}
