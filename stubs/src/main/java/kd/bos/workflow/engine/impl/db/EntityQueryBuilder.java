package kd.bos.workflow.engine.impl.db;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the engine's entity query: the filters, fields, order and limit of one query that an
 * entity manager runs (findByQueryBuilder).
 */
public class EntityQueryBuilder<T> {
	private final List<QFilter> filters = new ArrayList<>();
	private String selectFields;
	private String orderBy;
	private int limit = -1;

	public EntityQueryBuilder<T> addFilter(String field, String cp, Object value) {
		filters.add(new QFilter(field, cp, value));
		return this;
	}

	public EntityQueryBuilder<T> addFilters(QFilter[] more) {
		for (QFilter filter : more) {
			filters.add(filter);
		}
		return this;
	}

	public EntityQueryBuilder<T> setSelectFields(String selectFields) {
		this.selectFields = selectFields;
		return this;
	}

	public EntityQueryBuilder<T> setLimit(int limit) {
		this.limit = limit;
		return this;
	}

	public EntityQueryBuilder<T> orderBy(String orderBy) {
		this.orderBy = orderBy;
		return this;
	}

	public QFilter[] getFilters() {
		return filters.toArray(new QFilter[0]);
	}

	public String getSelectFields() {
		return selectFields;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public int getLimit() {
		return limit;
	}
}
