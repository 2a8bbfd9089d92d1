package kd.bos.workflow.engine.impl.persistence.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.EntityTable;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.db.EntityQueryBuilder;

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
		return find(getSelectFields(), filters, orderBy, -1);
	}

	@Override
	public T create() {
		return wrap(new DynamicObject(getEntityName(), new LinkedHashMap<>()));
	}

	public EntityQueryBuilder<T> createQueryBuilder() {
		return new EntityQueryBuilder<>();
	}

	@Override
	public EntityQueryBuilder<T> createEntityQueryBuilder(QFilter[] filters) {
		return createQueryBuilder().addFilters(filters);
	}

	/** The entities that pass the builder's filters, with its fields, order and limit. */
	@Override
	public List<T> findByQueryBuilder(EntityQueryBuilder<T> queryBuilder) {
		String fields = queryBuilder.getSelectFields() == null ? getSelectFields() : queryBuilder.getSelectFields();
		return find(fields, queryBuilder.getFilters(), queryBuilder.getOrderBy(), queryBuilder.getLimit());
	}

	public Boolean exist(QFilter[] filters) {
		return !find("id", filters, null, 1).isEmpty();
	}

	/** The fields that have a column (a form's display fields have none) are read, with id. */
	private List<T> find(String selectFields, QFilter[] filters, String orderBy, int top) {
		String fields = "*";
		if (!"*".equals(selectFields.trim())) {
			Set<String> columns = EntityTable.columns(EntityTable.table(getEntityName()));
			StringJoiner stored = new StringJoiner(",", "id,", "");
			for (String field : selectFields.split(",")) {
				if (!"id".equalsIgnoreCase(field.trim()) && columns.contains(EntityTable.column(field))) {
					stored.add(field.trim());
				}
			}
			fields = stored.toString();
		}
		List<T> entities = new ArrayList<>();
		for (DynamicObject object : BusinessDataServiceHelper.load(getEntityName(), fields, filters, orderBy, top)) {
			entities.add(wrap(object));
		}
		return entities;
	}

	@Override
	public void insert(T entity) {
		if (entity.getId() == null || entity.getId() == 0L) {
			entity.setId(DB.genGlobalLongId());
		}
		EntityTable.save(getEntityName(), ((AbstractEntity) entity).getDynamicObject());
	}

	/** Writes the entity's fields that have a column. */
	@Override
	public T update(T entity) {
		EntityTable.save(getEntityName(), ((AbstractEntity) entity).getDynamicObject());
		return entity;
	}

	@Override
	public void delete(Long id) {
		EntityTable.delete(getEntityName(), new QFilter[] { new QFilter("id", "=", id) });
	}

	protected T wrap(DynamicObject object) {
		try {
			return getManagedEntityClass().getConstructor(DynamicObject.class).newInstance(object);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
