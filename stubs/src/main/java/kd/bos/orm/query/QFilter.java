package kd.bos.orm.query;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.orm.EntityTable;

/** Stand-in for the platform's query filter: one condition on an entity's field. */
public class QFilter {
	private final String property;
	private final String cp;
	private final Object value;

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	/** The condition as SQL on the entity's table; its values are added to params. */
	public String toSql(List<Object> params) {
		String column = EntityTable.column(property);
		if ("in".equalsIgnoreCase(cp.trim())) {
			Collection<?> values = (Collection<?>) value;
			if (values.isEmpty()) {
				return "1 = 0";
			}
			params.addAll(values);
			return column + " in (" + String.join(", ", Collections.nCopies(values.size(), "?")) + ")";
		}
		params.add(value);
		return column + " " + cp + " ?";
	}
}
