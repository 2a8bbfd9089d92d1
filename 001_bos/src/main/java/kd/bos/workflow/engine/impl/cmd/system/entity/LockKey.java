/*
 * Wraps the single lock key string of a handler configuration, mapped to and from the JSON
 * property "key".
 */
package kd.bos.workflow.engine.impl.cmd.system.entity;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

/** The lock key of a handler configuration. */
public class LockKey {
	@JsonProperty("key")
	private String key;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Equality and hash use only key and are null-safe through Guava Objects, so two keys holding
	 * null are equal.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof LockKey && Objects.equal(key, ((LockKey) o).key);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(key);
	}

	@Override
	public String toString() {
		return "LockKey{key='" + key + "'}";
	}
}
