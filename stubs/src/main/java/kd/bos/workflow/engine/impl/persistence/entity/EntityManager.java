package kd.bos.workflow.engine.impl.persistence.entity;

import java.util.List;

import kd.bos.orm.query.QFilter;

/** Stand-in for the engine's entity manager: finds and stores one kind of entity. */
public interface EntityManager<T extends Entity> {
	T findById(Long id);

	List<T> findByQueryFilters(QFilter[] filters);

	void insert(T entity);

	T update(T entity);

	void delete(Long id);
}
