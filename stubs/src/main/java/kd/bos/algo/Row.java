/*
 * Looks values up by the lower-cased field name; numeric getters cast to Number.
 */
package kd.bos.algo;

import java.util.Map;

/** Stand-in for the platform's data set row: values by column label, looked up case-insensitively. */
public class Row {
	private final Map<String, Object> values;

	public Row(Map<String, Object> values) {
		this.values = values;
	}

	public Object get(String field) {
		return values.get(field.toLowerCase());
	}

	public String getString(String field) {
		Object value = get(field);
		return value == null ? null : value.toString();
	}

	public Double getDouble(String field) {
		Object value = get(field);
		return value == null ? null : ((Number) value).doubleValue();
	}

	public Long getLong(String field) {
		Object value = get(field);
		return value == null ? null : ((Number) value).longValue();
	}

	public Integer getInteger(String field) {
		Object value = get(field);
		return value == null ? null : ((Number) value).intValue();
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
