package kd.bos.workflow.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.db.DB;

/** Stand-in for the engine's batch SQL helper, on the one database. */
public class WfDBUtils {

	/** Runs the statement once for each parameter set. */
	public static void executeBatch(String sql, List<Object[]> paramsList, int batchCount) {
		for (Object[] params : paramsList) {
			DB.update(sql, params);
		}
	}

	/** Runs a statement with "in (?)" for the values, at most batchSize of them a time. */
	public static void executeBatchDeleteByIn(String sql, List<Object> values, int batchSize, boolean isString) {
		for (int from = 0; from < values.size(); from += batchSize) {
			List<Object> batch = new ArrayList<>(values.subList(from, Math.min(from + batchSize, values.size())));
			DB.update(sql.replace("in (?)", "in (" + String.join(",", Collections.nCopies(batch.size(), "?")) + ")"),
					batch.toArray());
		}
	}
}
