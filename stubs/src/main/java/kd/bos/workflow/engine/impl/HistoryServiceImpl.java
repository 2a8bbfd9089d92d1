package kd.bos.workflow.engine.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.EntityTable;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.HistoryService;

/** Stand-in for the workflow engine's history service: counts the process instances of t_wf_hiprocinst. */
public class HistoryServiceImpl implements HistoryService {

	@Override
	public Long getHistoricalProcessesDataCount(String entityNumber, String businessKey, List<QFilter> filters,
			boolean includeRunning) {
		List<QFilter> all = new ArrayList<>(filters);
		if (entityNumber != null) {
			all.add(new QFilter("entitynumber", "=", entityNumber));
		}
		if (businessKey != null) {
			all.add(new QFilter("businesskey", "=", businessKey));
		}
		if (!includeRunning) {
			all.add(new QFilter("endtime", "is not null", null));
		}
		return EntityTable.count("wf_hiprocinst", "id", false, all.toArray(new QFilter[0]));
	}
}
