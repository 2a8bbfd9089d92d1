package kd.bos.workflow.engine;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.impl.persistence.entity.design.ResourceEntity;

/** Stand-in for the workflow engine's repository service, as the parts call it. */
public interface RepositoryService {

	Long getEntityCountByFilter(String entityNumber, QFilter... filters);

	void activateDelegationSettings(Long delegateId);

	<T> T findEntityById(Long id, String entityNumber, String fields);

	<T> List<T> findEntitiesByFilters(String entityNumber, QFilter[] filters);

	<T> List<T> findEntitiesByFilters(String entityNumber, QFilter[] filters, String fields, String orderBy);

	ResourceEntity getResourceById(Long resourceId);

	void updateProcTemplate(Long templateId, String modelJson);

	/** How many process definitions of the type (AuditFlow, BizFlow) are enabled. */
	Long getEnableProcessCountByType(String type);
}
