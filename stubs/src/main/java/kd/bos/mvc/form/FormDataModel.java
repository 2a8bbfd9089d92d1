package kd.bos.mvc.form;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.host.Registry;
import kd.bos.orm.EntityTable;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's form data model: the record of the form's entity (the form id) in memory,
 * with its entries' rows. Each value set is printed; a changed value (multilingual text set on a plain text
 * column: its text changed) marks the model changed and fires propertyChanged, except between beginInit and
 * endInit. A base-data field set to an id or a number holds the record it names; other values are converted to
 * the field's type (see convert).
 */
public class FormDataModel implements IBillModel {
	private final String entity;
	private final Map<String, Integer> currentRows = new HashMap<>();
	private DynamicObject data;
	private Consumer<PropertyChangedArgs> listener = e -> {
	};
	private int init;
	private boolean dataChanged;

	public FormDataModel() {
		this(null);
	}

	public FormDataModel(String entity) {
		this.entity = entity;
		createNewData();
	}

	/**
	 * A new record: its primary key first (empty until it is saved), no entry rows, its whole-number and decimal
	 * fields 0 (a bigint column holds an id: empty) and no other values but the defaults of its fields
	 * (default.&lt;entity&gt; = field:value, ...; a value @&lt;class&gt;.&lt;FIELD&gt; is that class's constant).
	 */
	public void createNewData() {
		data = new DynamicObject(entity, new LinkedHashMap<>());
		data.set("id", null);
		if (entity != null) {
			EntityMetadataCache.getDataEntityType(entity).getFields().forEach((field, property) -> {
				if (Number.class.isAssignableFrom(property.getPropertyType()) && property.getPropertyType() != Long.class) {
					data.set(field, convert(field, 0));
				}
			});
		}
		for (String entry : EntityTable.entries(entity)) {
			data.set(entry, new DynamicObjectCollection());
		}
		for (String fieldDefault : Registry.list("default." + entity)) {
			String[] pair = fieldDefault.split(":", 2);
			data.set(pair[0], pair[1].startsWith("@") ? constant(pair[1].substring(1))
					: pair[1].matches("-?\\d+") ? (Object) Integer.valueOf(pair[1]) : pair[1]);
		}
	}

	private static Object constant(String name) {
		int dot = name.lastIndexOf('.');
		try {
			return Class.forName(name.substring(0, dot)).getField(name.substring(dot + 1)).get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Loads the saved record with the given id. */
	public void load(Object pk) {
		DynamicObject[] loaded = EntityTable.load(entity, "*", new QFilter[] { new QFilter("id", "=", pk) });
		if (loaded.length == 0) {
			throw new IllegalArgumentException("no " + entity + " " + pk);
		}
		data = loaded[0];
	}

	public void setPropertyChangedListener(Consumer<PropertyChangedArgs> listener) {
		this.listener = listener;
	}

	@Override
	public Object getValue(String key) {
		String entry = EntityTable.entryOf(entity, key);
		return entry != null ? getValue(key, getEntryCurrentRowIndex(entry)) : data.get(key);
	}

	@Override
	public Object getValue(String key, int row) {
		DynamicObjectCollection rows = getEntryEntity(EntityTable.entryOf(entity, key));
		return row >= 0 && row < rows.size() ? rows.get(row).get(key) : null;
	}

	@Override
	public void setValue(String key, Object value) {
		String entry = EntityTable.entryOf(entity, key);
		if (entry != null) {
			setValue(key, value, getEntryCurrentRowIndex(entry));
		} else {
			set(data, key, value, 0, "");
		}
	}

	@Override
	public void setValue(String key, Object value, int row) {
		set(getEntryEntity(EntityTable.entryOf(entity, key)).get(row), key, value, row, "[" + row + "]");
	}

	private void set(DynamicObject target, String key, Object value, int row, String where) {
		String ref = EntityTable.reference(entity, key);
		if (ref != null && (value instanceof Object[] || value instanceof String && value.toString().contains(","))) {
			// a multi-select base-data field: a row (fbasedataid) for each record, given by ids
			DynamicObjectCollection rows = new DynamicObjectCollection();
			for (Object id : value instanceof Object[] ? (Object[]) value : value.toString().split(",")) {
				DynamicObject[] records = EntityTable.load(ref, "*", new QFilter[] { new QFilter("id", "=", id) });
				if (records.length > 0) {
					rows.add(new DynamicObject(new LinkedHashMap<>(Collections.singletonMap("fbasedataid", records[0]))));
				}
			}
			value = rows;
		} else if (ref != null && value != null && !(value instanceof DynamicObject)) {
			String field = value instanceof Number || value.toString().matches("\\d+") ? "id" : "number";
			DynamicObject[] records = EntityTable.load(ref, "*", new QFilter[] { new QFilter(field, "=", value) });
			value = records.length == 0 ? null : records[0];
		}
		value = target == data ? convert(key, value) : value instanceof LocaleString ? new OrmLocaleValue((LocaleString) value) : value;
		Object old = target.get(key);
		target.set(key, value);
		System.out.println("value " + key + where + " = " + text(value));
		boolean same = old instanceof DynamicObject && value instanceof DynamicObject
				? Objects.equals(((DynamicObject) old).getPkValue(), ((DynamicObject) value).getPkValue())
				: old instanceof String && value instanceof LocaleString ? old.equals(value.toString())
				: Objects.equals(old, value);
		dataChanged |= !same;
		if (!same && init == 0) {
			listener.accept(new PropertyChangedArgs(() -> key, new ChangeData[] { new ChangeData(row, value) }));
		}
	}

	/**
	 * The value as the field holds it: multilingual text as OrmLocaleValue; else, when the entity's table
	 * has the field, of its column's type (text, whole number, decimal, yes/no, or a date from "yyyy-MM-dd[ HH:mm:ss]").
	 */
	private Object convert(String key, Object value) {
		if (value instanceof LocaleString) {
			return value instanceof OrmLocaleValue ? value : new OrmLocaleValue((LocaleString) value);
		}
		IDataEntityProperty property = entity == null ? null : EntityMetadataCache.getDataEntityType(entity).getFields().get(key);
		Class<?> type = property == null ? null : property.getPropertyType();
		if (value == null || type == null || type.isInstance(value) || value instanceof DynamicObject) {
			return value;
		}
		String text = value.toString().trim();
		if (type == String.class) {
			return value.toString();
		} else if (text.isEmpty()) {
			return null;
		} else if (type == Integer.class) {
			return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text);
		} else if (type == Long.class) {
			return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text);
		} else if (type == Double.class) {
			return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(text);
		} else if (type == BigDecimal.class) {
			return new BigDecimal(text);
		} else if (type == Boolean.class) {
			return Boolean.valueOf(text);
		} else if (type == Date.class) {
			try {
				return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
			} catch (ParseException e) {
				throw new IllegalArgumentException("not a date: " + text);
			}
		}
		return value;
	}

	/** A value as the user sees it: a base-data record by its number, an entry by its rows. */
	public static String text(Object value) {
		if (value instanceof DynamicObject) {
			DynamicObject record = (DynamicObject) value;
			return String.valueOf(record.containsProperty("number") ? record.get("number") : record.getPkValue());
		}
		if (value instanceof DynamicObjectCollection) {
			StringBuilder rows = new StringBuilder();
			for (DynamicObject row : (DynamicObjectCollection) value) {
				rows.append(rows.length() == 0 ? "" : ", ").append(row);
			}
			return "[" + rows + "]";
		}
		return String.valueOf(value);
	}

	@Override
	public Object getPKValue() {
		return data.getPkValue();
	}

	@Override
	public DynamicObject getDataEntity() {
		return data;
	}

	@Override
	public DynamicObjectCollection getEntryEntity(String entryKey) {
		return data.getDynamicObjectCollection(entryKey);
	}

	@Override
	public DynamicObject getEntryRowEntity(String entryKey, int row) {
		return getEntryEntity(entryKey).get(row);
	}

	@Override
	public int getEntryRowCount(String entryKey) {
		return getEntryEntity(entryKey).size();
	}

	public int getEntryCurrentRowIndex(String entryKey) {
		return currentRows.getOrDefault(entryKey, 0);
	}

	public void setEntryCurrentRowIndex(String entryKey, int row) {
		currentRows.put(entryKey, row);
	}

	@Override
	public int createNewEntryRow(String entryKey) {
		int row = batchCreateNewEntryRow(entryKey, 1)[0];
		setEntryCurrentRowIndex(entryKey, row);
		return row;
	}

	@Override
	public int[] batchCreateNewEntryRow(String entryKey, int count) {
		DynamicObjectCollection rows = getEntryEntity(entryKey);
		int[] created = new int[count];
		for (int i = 0; i < count; i++) {
			created[i] = rows.size();
			rows.add(new DynamicObject());
		}
		System.out.println("entry " + entryKey + ": rows " + Arrays.toString(created) + " added");
		return created;
	}

	@Override
	public void deleteEntryRows(String entryKey, int[] rows) {
		DynamicObjectCollection entryRows = getEntryEntity(entryKey);
		int[] sorted = rows.clone();
		Arrays.sort(sorted);
		for (int i = sorted.length - 1; i >= 0; i--) {
			entryRows.remove(sorted[i]);
		}
		System.out.println("entry " + entryKey + ": rows " + Arrays.toString(rows) + " deleted");
		setEntryCurrentRowIndex(entryKey, Math.min(getEntryCurrentRowIndex(entryKey), Math.max(entryRows.size() - 1, 0)));
	}

	@Override
	public void deleteEntryData(String entryKey) {
		getEntryEntity(entryKey).clear();
		setEntryCurrentRowIndex(entryKey, 0);
		System.out.println("entry " + entryKey + ": all rows deleted");
	}

	@Override
	public void beginInit() {
		init++;
	}

	@Override
	public void endInit() {
		init--;
	}

	@Override
	public void setDataChanged(boolean changed) {
		dataChanged = changed;
	}

	@Override
	public boolean getDataChanged() {
		return dataChanged;
	}

	/** The header's values by field name (entries hold their rows). */
	public Map<String, Object> getValues() {
		return data.getValues();
	}
}
