package kd.bos.workflow.engine.impl;

import kd.bos.orm.EntityTable;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.RepositoryService;

/** Stand-in for the workflow engine's repository service: reads the engine's entities from their tables. */
public class RepositoryServiceImpl implements RepositoryService {

	@Override
	public Long getEntityCountByFilter(String entityNumber, QFilter... filters) {
		return EntityTable.count(entityNumber, "id", false, filters);
	}
}
