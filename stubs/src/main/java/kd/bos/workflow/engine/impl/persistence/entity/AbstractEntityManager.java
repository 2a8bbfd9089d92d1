package kd.bos.workflow.engine.impl.persistence.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;

/**
 * Stand-in for the engine's entity manager base: the entities are records of the entity getEntityName()
 * (through the ORM stand-in), each wrapped in the managed class, which takes the DynamicObject in its
 * constructor.
 */
public abstract class AbstractEntityManager<T extends Entity> implements EntityManager<T> {
	protected ProcessEngineConfigurationImpl processEngineConfiguration;

	protected AbstractEntityManager(ProcessEngineConfigurationImpl processEngineConfiguration) {
		this.processEngineConfiguration = processEngineConfiguration;
	}

	public abstract Class<? extends T> getManagedEntityClass();

	public abstract String getEntityName();

	/** The fields read besides id; "*" reads them all. */
	public String getSelectFields() {
		return "*";
	}

	@Override
	public T findById(Long id) {
		if (id == null) {
			return null;
		}
		List<T> found = findByQueryFilters(new QFilter[] { new QFilter("id", "=", id) });
		return found.isEmpty() ? null : found.get(0);
	}

	@Override
	public List<T> findByQueryFilters(QFilter[] filters) {
		return findByQueryFilters(filters, null);
	}

	public List<T> findByQueryFilters(QFilter[] filters, String orderBy) {
		String fields = "*".equals(getSelectFields().trim()) ? "*" : "id," + getSelectFields();
		List<T> entities = new ArrayList<>();
		for (DynamicObject object : BusinessDataServiceHelper.load(getEntityName(), fields, filters, orderBy, -1)) {
			entities.add(wrap(object));
		}
		return entities;
	}

	@Override
	public void insert(T entity) {
		if (entity.getId() == null || entity.getId() == 0L) {
			entity.setId(DB.genGlobalLongId());
		}
		SaveServiceHelper.save(new DynamicObject[] { ((AbstractEntity) entity).getDynamicObject() });
	}

	@Override
	public T update(T entity) {
		SaveServiceHelper.save(new DynamicObject[] { ((AbstractEntity) entity).getDynamicObject() });
		return entity;
	}

	@Override
	public void delete(Long id) {
		kd.bos.orm.EntityTable.delete(getEntityName(), new QFilter[] { new QFilter("id", "=", id) });
	}

	protected T wrap(DynamicObject object) {
		try {
			return getManagedEntityClass().getConstructor(DynamicObject.class).newInstance(object);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
