package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityTable;
import kd.bos.orm.query.QFilter;

/** Stand-in for the platform's business data service: loads an entity's records from its table. */
public class BusinessDataServiceHelper {

	public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
		List<Map<String, Object>> rows = EntityTable.query(entityName, selectProperties, filters);
		DynamicObject[] objects = new DynamicObject[rows.size()];
		for (int i = 0; i < objects.length; i++) {
			objects[i] = new DynamicObject(rows.get(i));
		}
		return objects;
	}
}
