package kd.bos.servicehelper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.EntityTable;
import kd.bos.orm.query.QFilter;

/** Stand-in for the platform's query service: plain rows of an entity's table (base-data fields hold ids). */
public class QueryServiceHelper {

	public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
		DynamicObjectCollection rows = new DynamicObjectCollection();
		for (Map<String, Object> row : EntityTable.query(entityName, selectFields, filters)) {
			rows.add(new DynamicObject(entityName, row));
		}
		return rows;
	}

	public static boolean exists(String entityName, QFilter[] filters) {
		return !EntityTable.query(entityName, "id", filters, null, 1).isEmpty();
	}

	public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
		DynamicObjectCollection rows = query(entityName, selectFields, filters);
		return rows.isEmpty() ? null : rows.get(0);
	}
}
