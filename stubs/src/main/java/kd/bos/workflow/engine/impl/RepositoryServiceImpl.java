package kd.bos.workflow.engine.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.host.Registry;
import kd.bos.orm.EntityTable;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.impl.persistence.entity.design.ResourceEntity;

/**
 * Stand-in for the workflow engine's repository service: reads the engine's entities from their tables;
 * a record becomes an object of the class registered as entity.&lt;entity&gt; (built from the record).
 */
public class RepositoryServiceImpl implements RepositoryService {

	@Override
	public Long getEntityCountByFilter(String entityNumber, QFilter... filters) {
		return EntityTable.count(entityNumber, "id", false, filters);
	}

	@Override
	public void activateDelegationSettings(Long delegateId) {
		DB.update("update t_wf_delegatesetting set fenable = '1' where fid = ?", delegateId);
		System.out.println("delegation setting " + delegateId + " enabled");
	}

	@Override
	public <T> T findEntityById(Long id, String entityNumber, String fields) {
		List<T> found = findEntitiesByFilters(entityNumber, new QFilter[] { new QFilter("id", "=", id) }, fields, null);
		return found.isEmpty() ? null : found.get(0);
	}

	@Override
	public <T> List<T> findEntitiesByFilters(String entityNumber, QFilter[] filters) {
		return findEntitiesByFilters(entityNumber, filters, "*", null);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> List<T> findEntitiesByFilters(String entityNumber, QFilter[] filters, String fields, String orderBy) {
		List<T> entities = new ArrayList<>();
		String type = Registry.list("entity." + entityNumber).get(0);
		for (DynamicObject record : EntityTable.load(entityNumber, fields, filters, orderBy, -1)) {
			try {
				entities.add((T) Class.forName(type).getConstructor(DynamicObject.class).newInstance(record));
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return entities;
	}

	@Override
	public ResourceEntity getResourceById(Long resourceId) {
		return findEntityById(resourceId, "wf_resource", "data");
	}

	/** Stores the model JSON as the data of the template's resource. */
	@Override
	public void updateProcTemplate(Long templateId, String modelJson) {
		DB.update("update t_wf_resource set fdata = ? where fid = (select fresourceid from t_wf_proctemplate where fid = ?)",
				modelJson, templateId);
		System.out.println("process template " + templateId + " saved");
	}

	@Override
	public Long getEnableProcessCountByType(String type) {
		return EntityTable.count("wf_processdefinition", "id", false,
				new QFilter[] { new QFilter("type", "=", type), new QFilter("enable", "=", "enable") });
	}
}
