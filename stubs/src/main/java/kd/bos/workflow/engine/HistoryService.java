package kd.bos.workflow.engine;

import java.util.List;

import kd.bos.orm.query.QFilter;

/** Stand-in for the workflow engine's history service, as the parts call it. */
public interface HistoryService {

	/** How many historic process instances pass the filters; only ended ones unless running ones are included. */
	Long getHistoricalProcessesDataCount(String entityNumber, String businessKey, List<QFilter> filters,
			boolean includeRunning);
}
