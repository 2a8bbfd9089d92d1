package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityTable;

/**
 * Stand-in for the platform's query filter: a condition on an entity's field (=, !=, &lt;, &gt;=, like,
 * in, not in, is null, is not null), to which and() and or() join further filters in place.
 */
public class QFilter {
	private final String property;
	private final String cp;
	private final Object value;
	private final List<Object[]> nests = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
	}

	public String getProperty() {
		return property;
	}

	public String getCP() {
		return cp;
	}

	public Object getValue() {
		return value;
	}

	public QFilter and(String property, String cp, Object value) {
		return and(new QFilter(property, cp, value));
	}

	public QFilter and(QFilter filter) {
		nests.add(new Object[] { "and", filter });
		return this;
	}

	public QFilter or(QFilter filter) {
		nests.add(new Object[] { "or", filter });
		return this;
	}

	/** The condition as SQL on the entity's table; its values are added to params. */
	public String toSql(List<Object> params) {
		String sql = condition(params);
		for (Object[] nest : nests) {
			sql = "(" + sql + " " + nest[0] + " " + ((QFilter) nest[1]).toSql(params) + ")";
		}
		return sql;
	}

	private String condition(List<Object> params) {
		String column = EntityTable.column(property);
		String op = cp.trim().toLowerCase();
		if (op.startsWith("is ")) {
			return column + " " + op;
		}
		if ("in".equals(op) || "not in".equals(op)) {
			Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
			if (values.isEmpty()) {
				return "in".equals(op) ? "1 = 0" : "1 = 1";
			}
			params.addAll(values);
			return column + " " + op + " (" + String.join(", ", Collections.nCopies(values.size(), "?")) + ")";
		}
		if (cp.trim().toLowerCase().startsWith("is ")) {
			return column + " " + cp;
		}
		// a Character compares as the text it holds
		params.add(value instanceof Character ? value.toString() : value);
		return column + " " + op + " ?";
	}

	@Override
	public String toString() {
		return property + " " + cp + " " + value;
	}
}
