package kd.bos.orm;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's object-relational mapping: entity x is stored in table t_x, field y in
 * column fy (so id is fid), but for the exceptions listed below. Records are read, saved and deleted by
 * entity name with QFilters. Entry y of entity x is table t_x_y: fentryid, fid (the record's id), fseq
 * (the row's place) and the row's fields; a multilingual value is stored as its default text. A base-data field's column holds the id of the record it refers
 * to; REFERENCES names that entity. When table t has a table t_l (fid, flocaleid and columns), the fields of
 * those columns that t lacks are multilingual: a row per language there, read as an OrmLocaleValue.
 */
public class EntityTable {
	/** Tables not named t_&lt;entity&gt;. */
	private static final Map<String, String> TABLES = new HashMap<>();
	/** Columns not named f&lt;field&gt;, by field name. */
	private static final Map<String, String> COLUMNS = new HashMap<>();
	/** Base-data fields ("entity.field", forms' fields too) and the entity each refers to. */
	private static final Map<String, String> REFERENCES = new HashMap<>();
	/** The entries of each entity that has some. */
	private static final Map<String, List<String>> ENTRIES = new HashMap<>();
	private static final Map<String, Map<String, String>> TABLE_COLUMNS = new HashMap<>();

	static {
		TABLES.put("wf_processdefinition", "t_wf_procdef");
		COLUMNS.put("superprocessinstanceid", "fsuperprocinstid");
		TABLES.put("wf_msg_message", "t_wf_message");
		TABLES.put("wf_msg_receiver", "t_wf_msgreceiver");
		TABLES.put("wf_msg_himessage", "t_wf_himessage");
		TABLES.put("wf_msg_hireceiver", "t_wf_hireceiver");
		REFERENCES.put("evt_event.entity", "bos_formmeta");
		REFERENCES.put("evt_subscription.event", "evt_event");
		REFERENCES.put("evt_subscription.service", "evt_service");
		REFERENCES.put("evt_service.config", "bos_formmeta");
		REFERENCES.put("evt_config_property.entityid", "bos_formmeta");
		REFERENCES.put("wf_alarmrule.receiver_show", "bos_user");
		REFERENCES.put("bec_testbill.creator", "bos_user");
		REFERENCES.put("bec_testbill.modifier", "bos_user");
		ENTRIES.put("evt_event", Arrays.asList("config"));
		ENTRIES.put("wf_entryfill", Arrays.asList("entryentity"));
		ENTRIES.put("wf_archiveservice", Arrays.asList("archivedetail"));
		ENTRIES.put("wf_searchjobrecord", Arrays.asList("entrylog"));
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

	/** The entity that a base-data field refers to, or null when the field is no base-data field. */
	public static String reference(String entity, String field) {
		return REFERENCES.get(entity + "." + field);
	}

	public static List<String> entries(String entity) {
		return ENTRIES.getOrDefault(entity, Collections.emptyList());
	}

	/** The entry of the entity that holds the field, or null when it is a header field. */
	public static String entryOf(String entity, String field) {
		for (String entry : entries(entity)) {
			if (columns(table(entity) + "_" + entry).contains(column(field))) {
				return entry;
			}
		}
		return null;
	}

	/** The records that pass all filters, each a map from field name to value; fields "*" reads all. */
	public static List<Map<String, Object>> query(String entity, String fields, QFilter[] filters) {
		return query(entity, fields, filters, null, -1);
	}

	/** As above, ordered by "field [asc|desc], ..." when orderBy is given, at most top records when top &gt;= 0. */
	public static List<Map<String, Object>> query(String entity, String fields, QFilter[] filters, String orderBy,
			int top) {
		List<String> columns = new ArrayList<>();
		Set<String> langColumns = langColumns(entity);
		List<String> langFields = new ArrayList<>();
		for (String field : fields.split(",")) {
			if ("*".equals(field.trim())) {
				columns.add("*");
				langColumns.forEach(column -> langFields.add(field(column)));
			} else if (langColumns.contains(column(field))) {
				langFields.add(field.trim());
			} else {
				columns.add(column(field));
			}
		}
		if (!langFields.isEmpty() && !columns.contains("*") && !columns.contains("fid")) {
			columns.add("fid");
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
			if (!langFields.isEmpty()) {
				readLocale(entity, record, langFields);
			}
		}
		return rows;
	}

	/**
	 * The multilingual columns of the entity (of its table's _l table, but those its table has itself); none
	 * when it has no such table.
	 */
	private static Set<String> langColumns(String entity) {
		Set<String> columns = new LinkedHashSet<>(columns(table(entity) + "_l"));
		columns.removeAll(Arrays.asList("fid", "flocaleid"));
		columns.removeAll(columns(table(entity)));
		return columns;
	}

	/** Reads the multilingual fields of the record from its rows per language; a field with no text is null. */
	private static void readLocale(String entity, Map<String, Object> record, List<String> fields) {
		List<Map<String, Object>> rows = DB.query("select * from " + table(entity) + "_l where fid = ?", record.get("id"));
		for (String field : fields) {
			OrmLocaleValue value = new OrmLocaleValue(new LocaleString());
			for (Map<String, Object> row : rows) {
				if (row.get(column(field)) != null) {
					value.put((String) row.get("flocaleid"), row.get(column(field)).toString());
				}
			}
			record.put(field, value.isEmpty() ? null : value);
		}
	}

	/** Writes the multilingual fields of a record: a LocaleString per language, other text as the default language's. */
	private static void saveLocale(String entity, Object id, Map<String, Object> fields) {
		String table = table(entity) + "_l";
		for (Map.Entry<String, Object> field : fields.entrySet()) {
			Map<String, String> texts = new LinkedHashMap<>();
			if (field.getValue() instanceof Map) {
				((Map<?, ?>) field.getValue()).forEach((lang, text) -> texts.put(lang.toString(), text == null ? null : text.toString()));
			} else if (field.getValue() != null) {
				texts.put(LocaleString.DEFAULT, field.getValue().toString());
			} else {
				DB.update("update " + table + " set " + column(field.getKey()) + " = null where fid = ?", id);
			}
			texts.forEach((lang, text) -> {
				if (DB.update("update " + table + " set " + column(field.getKey()) + " = ? where fid = ? and flocaleid = ?",
						text, id, lang) == 0) {
					DB.update("insert into " + table + " (fid, flocaleid, " + column(field.getKey()) + ") values (?, ?, ?)", id,
							lang, text);
				}
			});
		}
	}

	/**
	 * The records that pass all filters with their id and the fields asked for ("*": all, with the
	 * entries' rows); a base-data field holds the whole record it refers to.
	 */
	public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
		return load(entity, fields, filters, null, -1);
	}

	/** As above, ordered by orderBy when it is given, at most top records when top &gt;= 0. */
	public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String orderBy, int top) {
		boolean all = "*".equals(fields.trim());
		boolean withId = all || Arrays.stream(fields.split(",")).anyMatch(f -> "id".equalsIgnoreCase(f.trim()));
		List<Map<String, Object>> rows = query(entity, withId ? fields : "id," + fields, filters, orderBy, top);
		DynamicObject[] objects = new DynamicObject[rows.size()];
		for (int i = 0; i < objects.length; i++) {
			Map<String, Object> row = rows.get(i);
			for (Map.Entry<String, Object> value : row.entrySet()) {
				String ref = reference(entity, value.getKey());
				if (ref != null && value.getValue() != null) {
					DynamicObject[] refs = load(ref, "*", new QFilter[] { new QFilter("id", "=", value.getValue()) });
					value.setValue(refs.length == 0 ? null : refs[0]);
				}
			}
			objects[i] = new DynamicObject(entity, row);
			for (String entry : all ? entries(entity) : Collections.<String>emptyList()) {
				objects[i].set(entry, entryRows(entity, entry, row.get("id")));
			}
		}
		return objects;
	}

	private static DynamicObjectCollection entryRows(String entity, String entry, Object pk) {
		DynamicObjectCollection rows = new DynamicObjectCollection();
		for (Map<String, Object> row : DB.query("select * from " + table(entity) + "_" + entry
				+ " where fid = ? order by fseq", pk)) {
			Map<String, Object> values = new LinkedHashMap<>();
			row.forEach((column, value) -> {
				if (!"fid".equals(column)) {
					values.put("fentryid".equals(column) ? "id" : field(column), value);
				}
			});
			rows.add(new DynamicObject(values));
		}
		return rows;
	}

	/**
	 * Writes the record (a new id when it has none) and replaces the rows of the entries it holds; only the fields
	 * that have a column (or a multilingual one) are written, a base-data field as the id it refers to, a JSON
	 * value as text.
	 * Returns the record's id.
	 */
	public static Object save(String entity, DynamicObject data) {
		Map<String, Object> record = values(table(entity), data);
		for (String column : langColumns(entity)) {
			if (data.containsProperty(field(column))) {
				record.put(field(column), data.get(field(column)));
			}
		}
		record.put("id", data.getPkValue() == null ? DB.genGlobalLongId() : data.getPkValue());
		save(entity, record);
		data.set("id", record.get("id"));
		for (String entry : entries(entity)) {
			if (!data.containsProperty(entry)) {
				continue;
			}
			DynamicObjectCollection rows = data.getDynamicObjectCollection(entry);
			String table = table(entity) + "_" + entry;
			DB.update("delete from " + table + " where fid = ?", data.getPkValue());
			for (int i = 0; i < (rows == null ? 0 : rows.size()); i++) {
				Map<String, Object> row = values(table, rows.get(i));
				List<String> columns = new ArrayList<>(Arrays.asList("fentryid", "fid", "fseq"));
				List<Object> params = new ArrayList<>(Arrays.asList(DB.genGlobalLongId(), data.getPkValue(), i));
				row.forEach((field, value) -> {
					columns.add(column(field));
					params.add(value);
				});
				DB.update("insert into " + table + " (" + String.join(", ", columns) + ") values ("
						+ String.join(", ", Collections.nCopies(columns.size(), "?")) + ")", params.toArray());
			}
		}
		return data.getPkValue();
	}

	private static Map<String, Object> values(String table, DynamicObject data) {
		Map<String, Object> values = new LinkedHashMap<>();
		for (String column : columns(table)) {
			String field = field(column);
			if (!Arrays.asList("fid", "fentryid", "fseq").contains(column) && data.containsProperty(field)) {
				Object value = data.get(field);
				values.put(field, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue()
						: value instanceof LocaleString ? value.toString() : value instanceof Map || value instanceof Collection ? JSON.toJSONString(value) : value);
			}
		}
		return values;
	}

	/** Sets one field of the given records. */
	public static int update(String entity, String field, Object value, List<Object> pks) {
		List<Object> params = new ArrayList<>();
		params.add(value);
		return DB.update("update " + table(entity) + " set " + column(field) + " = ?"
				+ where(new QFilter[] { new QFilter("id", "in", pks) }, params), params.toArray());
	}

	/** The table's column names, in lower case. */
	public static Set<String> columns(String table) {
		return columnTypes(table).keySet();
	}

	/** The table's column names (in lower case, in their order) and their SQL types. */
	public static synchronized Map<String, String> columnTypes(String table) {
		return TABLE_COLUMNS.computeIfAbsent(table, t -> {
			Map<String, String> columns = new LinkedHashMap<>();
			try (ResultSet rs = DB.connection().getMetaData().getColumns(null, null, t.toUpperCase(), null)) {
				while (rs.next()) {
					columns.put(rs.getString("COLUMN_NAME").toLowerCase(), rs.getString("TYPE_NAME"));
				}
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
			return columns;
		});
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

	/**
	 * Inserts the record, or updates the fields it holds when a record with its id exists; a date field
	 * takes a date or epoch milliseconds, a multilingual field a LocaleString or text.
	 */
	public static void save(String entity, Map<String, Object> record) {
		List<String> columns = new ArrayList<>();
		List<Object> params = new ArrayList<>();
		Set<String> langColumns = langColumns(entity);
		Map<String, Object> langFields = new LinkedHashMap<>();
		Object id = null;
		for (Map.Entry<String, Object> entry : record.entrySet()) {
			if ("id".equalsIgnoreCase(entry.getKey())) {
				id = entry.getValue();
			} else if (langColumns.contains(column(entry.getKey()))) {
				langFields.put(entry.getKey(), entry.getValue());
			} else {
				columns.add(column(entry.getKey()));
				params.add(entry.getValue() instanceof Long && isDate(entity, entry.getKey())
						? new java.sql.Timestamp((Long) entry.getValue()) : entry.getValue());
			}
		}
		if (!langFields.isEmpty()) {
			saveLocale(entity, id, langFields);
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

	private static boolean isDate(String entity, String field) {
		for (IDataEntityProperty property : EntityMetadataCache.getDataEntityType(entity).getProperties()) {
			if (property.getName().equalsIgnoreCase(field.trim())) {
				return Date.class.equals(property.getPropertyType());
			}
		}
		return false;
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
