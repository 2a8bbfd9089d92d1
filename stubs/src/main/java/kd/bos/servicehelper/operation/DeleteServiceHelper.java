package kd.bos.servicehelper.operation;

import kd.bos.orm.EntityTable;
import kd.bos.orm.query.QFilter;

/** Stand-in for the platform's delete service: deletes an entity's records that pass the filters. */
public class DeleteServiceHelper {

	public static int delete(String entityName, QFilter[] filters) {
		return EntityTable.delete(entityName, filters);
	}
}
