/*
 * Collects the arbitrary fields of a JSON variables object. Jackson passes each property to
 * setValue and writes the map back out as top-level fields through getValues.
 */
package kd.bos.workflow.engine.impl.cmd.system.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.google.common.base.Objects;

/** The variables of a handler configuration: every key of the "variables" object, with its value. */
public class Variables {
	/**
	 * LinkedHashMap keeps the properties in the order they were read or set.
	 */
	private final Map<String, Object> values = new LinkedHashMap<>();

	@JsonAnyGetter
	public Map<String, Object> getValues() {
		return values;
	}

	@JsonAnySetter
	public void setValue(String name, Object value) {
		values.put(name, value);
	}

	@Override
	public boolean equals(Object o) {
		// Two instances are equal when their maps hold the same entries, whatever the order.
		return o instanceof Variables && Objects.equal(values, ((Variables) o).values);
	}

	@Override
	public int hashCode() {
		return values.hashCode();
	}

	@Override
	public String toString() {
		return "Variables" + values;
	}
}
