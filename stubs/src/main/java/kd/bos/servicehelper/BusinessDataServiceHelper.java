package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.EntityTable;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's business data service: loads an entity's records (with their id) from its
 * table, with the records their base-data fields refer to.
 */
public class BusinessDataServiceHelper {

	public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
		return load(entityName, selectProperties, filters, null, -1);
	}

	public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
		return load(entityName, selectProperties, filters, orderBy, -1);
	}

	public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy,
			int top) {
		return EntityTable.load(entityName, selectProperties, filters, orderBy, top);
	}

	public static DynamicObject[] load(Object[] pkArray, MainEntityType type) {
		return load(type.getName(), "*", new QFilter[] { new QFilter("id", "in", Arrays.asList(pkArray)) });
	}

	public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
		DynamicObject[] objects = load(entityName, selectProperties, filters, null, 1);
		return objects.length == 0 ? null : objects[0];
	}

	public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
		return loadSingle(entityName, selectProperties, new QFilter[] { new QFilter("id", "=", pk) });
	}

	public static DynamicObject loadSingle(Object pk, String entityName) {
		return loadSingle(pk, entityName, "*");
	}

	/** A new, unsaved record of the entity. */
	public static DynamicObject newDynamicObject(String entityName) {
		return new DynamicObject(entityName, new LinkedHashMap<>());
	}
}
