package kd.bos.workflow.engine.impl.persistence.entity;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in for the engine's entity base: the record's values are held in a DynamicObject. */
public abstract class AbstractEntity implements Entity {
	protected DynamicObject dynamicObject;

	protected AbstractEntity() {
		this(new DynamicObject());
	}

	protected AbstractEntity(String entityName) {
		this(new DynamicObject(entityName, new java.util.LinkedHashMap<>()));
	}

	protected AbstractEntity(DynamicObject dynamicObject) {
		this.dynamicObject = dynamicObject;
	}

	public DynamicObject getDynamicObject() {
		return dynamicObject;
	}

	@Override
	public Long getId() {
		return toLong(dynamicObject.get("id"));
	}

	@Override
	public void setId(Long id) {
		dynamicObject.set("id", id);
	}

	@Override
	public Object getPersistentState() {
		return dynamicObject.getValues();
	}

	public java.util.Date getCreateDate() {
		return dynamicObject.getDate("createdate");
	}

	public void setCreateDate(java.util.Date createDate) {
		dynamicObject.set("createdate", createDate);
	}

	public java.util.Date getModifyDate() {
		return dynamicObject.getDate("modifydate");
	}

	public void setModifyDate(java.util.Date modifyDate) {
		dynamicObject.set("modifydate", modifyDate);
	}

	protected static Long toLong(Object value) {
		return value == null ? null : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
	}

	protected static Integer toInteger(Object value) {
		return value == null ? null : value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString());
	}

	protected static Boolean toBoolean(Object value) {
		return value == null ? null : value instanceof Boolean ? (Boolean) value : "1".equals(value.toString()) || "true".equals(value.toString());
	}
}
