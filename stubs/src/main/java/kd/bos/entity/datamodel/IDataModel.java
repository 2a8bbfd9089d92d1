package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Stand-in for the platform's data model of a form: field values by key. An entry field read or set
 * without a row is the entry's current row.
 */
public interface IDataModel {

	Object getValue(String key);

	Object getValue(String key, int row);

	void setValue(String key, Object value);

	void setValue(String key, Object value, int row);

	DynamicObject getDataEntity();

	DynamicObjectCollection getEntryEntity(String entryKey);

	DynamicObject getEntryRowEntity(String entryKey, int row);

	int getEntryRowCount(String entryKey);

	int createNewEntryRow(String entryKey);

	int[] batchCreateNewEntryRow(String entryKey, int count);

	void deleteEntryRows(String entryKey, int[] rows);

	void deleteEntryData(String entryKey);

	void beginInit();

	void endInit();

	void setDataChanged(boolean changed);

	boolean getDataChanged();
}
