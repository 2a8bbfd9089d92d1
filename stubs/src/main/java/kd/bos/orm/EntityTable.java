package kd.bos.orm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's object-relational mapping: entity x is stored in table t_x, field y in
 * column fy (so id is fid). Records are read and deleted by entity name with QFilters.
 */
public class EntityTable {

	public static String table(String entity) {
		return "t_" + entity;
	}

	public static String column(String field) {
		return "f" + field.trim();
	}

	/** The records that pass all filters, each a map from field name to value; fields "*" reads all. */
	public static List<Map<String, Object>> query(String entity, String fields, QFilter[] filters) {
		List<String> columns = new ArrayList<>();
		for (String field : fields.split(",")) {
			columns.add("*".equals(field.trim()) ? "*" : column(field));
		}
		List<Object> params = new ArrayList<>();
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> row : DB.query("select " + String.join(", ", columns) + " from " + table(entity)
				+ where(filters, params), params.toArray())) {
			Map<String, Object> record = new LinkedHashMap<>();
			row.forEach((column, value) -> record.put(column.substring(1), value));
			rows.add(record);
		}
		return rows;
	}

	public static int delete(String entity, List<Object> pks) {
		List<Object> params = new ArrayList<>();
		return DB.update("delete from " + table(entity) + where(new QFilter[] { new QFilter("id", "in", pks) }, params),
				params.toArray());
	}

	private static String where(QFilter[] filters, List<Object> params) {
		List<String> conditions = new ArrayList<>();
		for (QFilter filter : filters) {
			conditions.add(filter.toSql(params));
		}
		return conditions.isEmpty() ? "" : " where " + String.join(" and ", conditions);
	}
}
