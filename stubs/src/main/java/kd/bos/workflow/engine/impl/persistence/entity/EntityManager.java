package kd.bos.workflow.engine.impl.persistence.entity;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.impl.db.EntityQueryBuilder;

/** Stand-in for the engine's entity manager: finds and stores one kind of entity. */
public interface EntityManager<T extends Entity> {
	/** A new entity, not stored yet. */
	T create();

	T findById(Long id);

	List<T> findByQueryFilters(QFilter[] filters);

	void insert(T entity);

	T update(T entity);

	void delete(Long id);

	EntityQueryBuilder<T> createEntityQueryBuilder(QFilter[] filters);

	List<T> findByQueryBuilder(EntityQueryBuilder<T> queryBuilder);
}
