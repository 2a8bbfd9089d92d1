package kd.bos.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.orm.EntityTable;

/**
 * Stand-in for the platform's metadata cache: an entity's type is read from its table in the database
 * (a property per column, typed by the column's SQL type; the multilingual ones of its _l table too).
 */
public class EntityMetadataCache {
	private static final Map<String, MainEntityType> TYPES = new HashMap<>();

	public static synchronized MainEntityType getDataEntityType(String name) {
		return TYPES.computeIfAbsent(name, EntityMetadataCache::read);
	}

	/** The operation's key and name (a map of language to text, from t_meta_operate); null for an operation not registered. */
	public static Map<String, Object> getDataEntityOperate(String entityNumber, String operationKey) {
		java.util.List<Map<String, Object>> rows = DB.query("select fname from t_meta_operate where fentitynumber = ? and fkey = ?",
				entityNumber, operationKey);
		if (rows.isEmpty()) {
			return null;
		}
		Map<String, Object> operate = new HashMap<>();
		operate.put("key", operationKey);
		operate.put("name", new kd.bos.dataentity.entity.LocaleString((String) rows.get(0).get("fname")));
		return operate;
	}

	private static MainEntityType read(String name) {
		String table = EntityTable.table(name);
		Map<String, String> columns = new LinkedHashMap<>(EntityTable.columnTypes(table));
		EntityTable.columnTypes(table + "_l").forEach(columns::putIfAbsent);
		columns.remove("flocaleid");
		DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
		columns.forEach((alias, type) -> properties.add(new DynamicProperty(EntityTable.field(alias), alias, type(type))));
		return new MainEntityType(name, table, properties);
	}

	private static Class<?> type(String sqlType) {
		switch (sqlType) {
		case "BIGINT":
			return Long.class;
		case "INTEGER":
			return Integer.class;
		case "DOUBLE PRECISION":
			return Double.class;
		case "NUMERIC":
		case "DECIMAL":
			return BigDecimal.class;
		case "BOOLEAN":
			return Boolean.class;
		case "TIMESTAMP":
		case "DATE":
			return Date.class;
		default:
			return String.class;
		}
	}
}
