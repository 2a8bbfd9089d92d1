package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONType;

/**
 * Stand-in for the platform's data entity: the values of one record of an entity, by field name (looked
 * up case-insensitively). A field that was not loaded reads as null, 0 or false. A base-data field holds
 * the record it refers to, an entry its rows (a DynamicObjectCollection); "a.b" reads field b of the
 * record in field a. As JSON it shows its values.
 */
@JSONType(ignores = { "dataEntityType" })
public class DynamicObject {
	private final String entityName;
	private final Map<String, Object> values;

	public DynamicObject() {
		this(null, new LinkedHashMap<>());
	}

	public DynamicObject(Map<String, Object> values) {
		this(null, values);
	}

	public DynamicObject(String entityName, Map<String, Object> values) {
		this.entityName = entityName;
		this.values = values;
	}

	/** The entity this record belongs to. */
	public String getEntityName() {
		return entityName;
	}

	public kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType getDataEntityType() {
		return new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType(entityName);
	}

	/** The values by field name, as loaded or set. */
	public Map<String, Object> getValues() {
		return values;
	}

	private String key(String field) {
		for (String key : values.keySet()) {
			if (key.equalsIgnoreCase(field)) {
				return key;
			}
		}
		return field;
	}

	public Object get(String field) {
		String key = key(field);
		int dot = key.indexOf('.');
		if (values.containsKey(key) || dot < 0) {
			return values.get(key);
		}
		DynamicObject ref = getDynamicObject(key.substring(0, dot));
		return ref == null ? null : ref.get(key.substring(dot + 1));
	}

	/** The value of the property at that place, in the order the record holds them (id first when loaded). */
	public Object get(int index) {
		return new ArrayList<>(values.values()).get(index);
	}

	public boolean containsProperty(String field) {
		return values.containsKey(key(field));
	}

	public Object getPkValue() {
		return get("id");
	}

	public DynamicObject getDynamicObject(String field) {
		return (DynamicObject) get(field);
	}

	public DynamicObjectCollection getDynamicObjectCollection(String field) {
		return (DynamicObjectCollection) get(field);
	}

	/**
	 * A multilingual value as it is (a map of texts by language, or their stored JSON), text as the default
	 * language's; no text in any language when null.
	 */
	@SuppressWarnings("unchecked")
	public LocaleString getLocaleString(String field) {
		Object value = get(field);
		if (value instanceof LocaleString) {
			return (LocaleString) value;
		}
		if (value instanceof Map) {
			return LocaleString.fromMap((Map<String, Object>) value);
		}
		return value == null ? new LocaleString()
				: value.toString().trim().startsWith("{") ? LocaleString.fromMap(JSON.parseObject(value.toString()))
						: new LocaleString(value.toString());
	}

	public void set(String field, Object value) {
		values.put(key(field), value);
	}

	public String getString(String field) {
		Object value = get(field);
		return value == null ? null : value.toString();
	}

	/** A number, or the text of one (a year such as "2019"); 0 when empty. */
	public int getInt(String field) {
		return (int) getLong(field);
	}

	public long getLong(String field) {
		Object value = get(field);
		if (value == null || value.toString().trim().isEmpty()) {
			return 0L;
		}
		return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
	}

	/** A date, or the text of one ("2026-12-01" or "2026-12-01 10:30:00"). */
	public Date getDate(String field) {
		Object value = get(field);
		if (value instanceof String) {
			String text = value.toString().trim();
			return text.length() == 10 ? java.sql.Date.valueOf(text) : java.sql.Timestamp.valueOf(text);
		}
		return (Date) value;
	}

	public boolean getBoolean(String field) {
		Object value = get(field);
		return value instanceof Boolean ? (Boolean) value : value != null && "1".equals(value.toString());
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
