package kd.bos.orm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's object-relational mapping: entity x is stored in table t_x, field y in
 * column fy (so id is fid), but for the exceptions listed below. Records are read, saved and deleted by
 * entity name with QFilters.
 */
public class EntityTable {
	/** Tables not named t_&lt;entity&gt;. */
	private static final Map<String, String> TABLES = new HashMap<>();
	/** Columns not named f&lt;field&gt;, by field name. */
	private static final Map<String, String> COLUMNS = new HashMap<>();

	static {
		COLUMNS.put("superprocessinstanceid", "fsuperprocinstid");
	}

	public static String table(String entity) {
		return TABLES.getOrDefault(entity, "t_" + entity);
	}

	public static String column(String field) {
		String name = field.trim().toLowerCase();
		return COLUMNS.getOrDefault(name, "f" + name);
	}

	/** The field stored in a column. */
	public static String field(String column) {
		for (Map.Entry<String, String> entry : COLUMNS.entrySet()) {
			if (entry.getValue().equalsIgnoreCase(column)) {
				return entry.getKey();
			}
		}
		return column.toLowerCase().substring(1);
	}

	/** The records that pass all filters, each a map from field name to value; fields "*" reads all. */
	public static List<Map<String, Object>> query(String entity, String fields, QFilter[] filters) {
		return query(entity, fields, filters, null, -1);
	}

	/** As above, ordered by "field [asc|desc], ..." when orderBy is given, at most top records when top &gt;= 0. */
	public static List<Map<String, Object>> query(String entity, String fields, QFilter[] filters, String orderBy,
			int top) {
		List<String> columns = new ArrayList<>();
		for (String field : fields.split(",")) {
			columns.add("*".equals(field.trim()) ? "*" : column(field));
		}
		List<Object> params = new ArrayList<>();
		List<Map<String, Object>> rows = new ArrayList<>();
		String sql = "select " + String.join(", ", columns) + " from " + table(entity) + where(filters, params);
		if (orderBy != null && !orderBy.trim().isEmpty()) {
			List<String> orders = new ArrayList<>();
			for (String order : orderBy.split(",")) {
				String[] words = order.trim().split("\\s+", 2);
				orders.add(column(words[0]) + (words.length > 1 ? " " + words[1] : ""));
			}
			sql += " order by " + String.join(", ", orders);
		}
		for (Map<String, Object> row : DB.query(top >= 0 ? sql + " limit " + top : sql, params.toArray())) {
			Map<String, Object> record = new LinkedHashMap<>();
			row.forEach((column, value) -> record.put(field(column), value));
			rows.add(record);
		}
		return rows;
	}

	public static int delete(String entity, List<Object> pks) {
		return delete(entity, new QFilter[] { new QFilter("id", "in", pks) });
	}

	public static int delete(String entity, QFilter[] filters) {
		List<Object> params = new ArrayList<>();
		return DB.update("delete from " + table(entity) + where(filters, params), params.toArray());
	}

	/** The count of the records that pass all filters, of the field's distinct values when distinct. */
	public static long count(String entity, String field, boolean distinct, QFilter[] filters) {
		List<Object> params = new ArrayList<>();
		String sql = "select count(" + (distinct ? "distinct " : "") + column(field) + ") from " + table(entity)
				+ where(filters, params);
		return ((Number) DB.query(sql, params.toArray()).get(0).values().iterator().next()).longValue();
	}

	/** Inserts the record, or updates the fields it holds when a record with its id exists. */
	public static void save(String entity, Map<String, Object> record) {
		List<String> columns = new ArrayList<>();
		List<Object> params = new ArrayList<>();
		Object id = null;
		for (Map.Entry<String, Object> entry : record.entrySet()) {
			if ("id".equalsIgnoreCase(entry.getKey())) {
				id = entry.getValue();
			} else {
				columns.add(column(entry.getKey()));
				params.add(entry.getValue());
			}
		}
		if (DB.query("select fid from " + table(entity) + " where fid = ?", id).isEmpty()) {
			columns.add("fid");
			params.add(id);
			DB.update("insert into " + table(entity) + " (" + String.join(", ", columns) + ") values ("
					+ String.join(", ", Collections.nCopies(columns.size(), "?")) + ")", params.toArray());
		} else if (!columns.isEmpty()) {
			params.add(id);
			DB.update("update " + table(entity) + " set " + String.join(" = ?, ", columns) + " = ? where fid = ?",
					params.toArray());
		}
	}

	private static String where(QFilter[] filters, List<Object> params) {
		List<String> conditions = new ArrayList<>();
		for (QFilter filter : filters == null ? new QFilter[0] : filters) {
			if (filter != null) {
				conditions.add(filter.toSql(params));
			}
		}
		return conditions.isEmpty() ? "" : " where " + String.join(" and ", conditions);
	}
}
