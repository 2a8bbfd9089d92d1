package kd.bos.servicehelper;

import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.EntityTable;
import kd.bos.orm.query.QFilter;

/** Stand-in for the platform's query service: plain rows of an entity's table (base-data fields hold ids). */
public class QueryServiceHelper {

	public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
		return query(entityName, selectFields, filters, null, -1);
	}

	public static DynamicObjectCollection query(String algoKey, String entityName, String selectFields, QFilter[] filters,
			String orderBy) {
		return query(entityName, selectFields, filters, orderBy, -1);
	}

	/** As query, ordered by orderBy when it is given, at most top rows when top &gt;= 0. */
	public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy,
			int top) {
		DynamicObjectCollection rows = new DynamicObjectCollection();
		for (Map<String, Object> row : EntityTable.query(entityName, selectFields, filters, orderBy, top)) {
			rows.add(new DynamicObject(entityName, row));
		}
		return rows;
	}

	/** The rows as a data set, by field name. */
	public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
			String orderBy) {
		return new DataSet(EntityTable.query(entityName, selectFields, filters, orderBy, -1));
	}

	public static boolean exists(String entityName, QFilter[] filters) {
		return !EntityTable.query(entityName, "id", filters, null, 1).isEmpty();
	}

	public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
		DynamicObjectCollection rows = query(entityName, selectFields, filters);
		return rows.isEmpty() ? null : rows.get(0);
	}
}
