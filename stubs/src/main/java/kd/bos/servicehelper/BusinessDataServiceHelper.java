package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityTable;
import kd.bos.orm.query.QFilter;

/** Stand-in for the platform's business data service: loads an entity's records (with their id) from its table. */
public class BusinessDataServiceHelper {

	public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
		return load(entityName, selectProperties, filters, null, -1);
	}

	public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
		return load(entityName, selectProperties, filters, orderBy, -1);
	}

	public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy,
			int top) {
		String fields = selectProperties.matches("(?i).*\\bid\\b.*|\\s*\\*\\s*") ? selectProperties : "id," + selectProperties;
		List<Map<String, Object>> rows = EntityTable.query(entityName, fields, filters, orderBy, top);
		DynamicObject[] objects = new DynamicObject[rows.size()];
		for (int i = 0; i < objects.length; i++) {
			objects[i] = new DynamicObject(entityName, rows.get(i));
		}
		return objects;
	}

	/** A new, unsaved record of the entity. */
	public static DynamicObject newDynamicObject(String entityName) {
		return new DynamicObject(entityName, new LinkedHashMap<>());
	}
}
