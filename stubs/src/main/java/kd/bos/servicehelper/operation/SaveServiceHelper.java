package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.EntityTable;

/**
 * Stand-in for the platform's save service: writes records (the fields that have a column, and their entries'
 * rows) to their entity's tables; a new record gets an id.
 */
public class SaveServiceHelper {

	/** Writes a loaded record's fields (those that have a column) back to its entity's table. */
	public static void update(DynamicObject object) {
		EntityTable.save(object.getEntityName(), object);
	}

	public static Object[] save(DynamicObject[] objects) {
		for (DynamicObject object : objects) {
			if (object.getLong("id") == 0L) {
				object.set("id", DB.genGlobalLongId());
			}
			EntityTable.save(object.getEntityName(), object);
		}
		return objects;
	}
}
