package kd.bos.workflow.engine;

import kd.bos.orm.query.QFilter;

/** Stand-in for the workflow engine's repository service, as the parts call it. */
public interface RepositoryService {

	Long getEntityCountByFilter(String entityNumber, QFilter... filters);
}
