package kd.bos.mvc.form;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.orm.EntityTable;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's form data model: the record of the form's entity (the form id) in memory,
 * with its entries' rows. Each value set is printed; a changed value fires propertyChanged, except
 * between beginInit and endInit. A base-data field set to an id or a number holds the record it names.
 */
public class FormDataModel implements IDataModel {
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

	/** A new record: no values, no entry rows. */
	public void createNewData() {
		data = new DynamicObject();
		for (String entry : EntityTable.entries(entity)) {
			data.set(entry, new DynamicObjectCollection());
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
		if (ref != null && value != null && !(value instanceof DynamicObject)) {
			String field = value instanceof Number || value.toString().matches("\\d+") ? "id" : "number";
			DynamicObject[] records = EntityTable.load(ref, "*", new QFilter[] { new QFilter(field, "=", value) });
			value = records.length == 0 ? null : records[0];
		}
		Object old = target.get(key);
		target.set(key, value);
		dataChanged = true;
		System.out.println("value " + key + where + " = " + text(value));
		boolean same = old instanceof DynamicObject && value instanceof DynamicObject
				? Objects.equals(((DynamicObject) old).getPkValue(), ((DynamicObject) value).getPkValue())
				: Objects.equals(old, value);
		if (!same && init == 0) {
			listener.accept(new PropertyChangedArgs(() -> key, new ChangeData[] { new ChangeData(row, old, value) }));
		}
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
	public DynamicObject getDataEntity() {
		return data;
	}

	@Override
	public DynamicObjectCollection getEntryEntity(String entryKey) {
		return data.getDynamicObjectCollection(entryKey);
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

	public boolean isDataChanged() {
		return dataChanged;
	}

	/** The header's values by field name (entries hold their rows). */
	public Map<String, Object> getValues() {
		return data.getValues();
	}
}
