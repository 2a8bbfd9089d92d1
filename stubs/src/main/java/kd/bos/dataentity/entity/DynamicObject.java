package kd.bos.dataentity.entity;

import java.util.Map;

/** Stand-in for the platform's data entity: the values of one record, by field name. */
public class DynamicObject {
	private final Map<String, Object> values;

	public DynamicObject(Map<String, Object> values) {
		this.values = values;
	}

	public Object get(String field) {
		return values.get(field);
	}

	public String getString(String field) {
		Object value = get(field);
		return value == null ? null : value.toString();
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
