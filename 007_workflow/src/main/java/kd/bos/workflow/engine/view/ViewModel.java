/*
 * Fills an entry (sub-table) of an IDataModel from a list of objects: callers register field keys
 * with extractor functions through bind, then forEach rebuilds the entry with one row per object.
 * Each bound function is applied to an object, and the result is written into the matching row, so
 * row i always mirrors list element i.
 */
package kd.bos.workflow.engine.view;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.entity.datamodel.IDataModel;

/**
* 视图model 封装对象
*/
public class ViewModel<T> {

	private IDataModel model;
	private String entityName;
	private Class<T> itemType;

	/**
	 * Insertion-ordered, so setValue runs in bind order; binding an existing key again replaces
	 * its function but keeps its first position.
	 */
	private final Map<String, Function<T, ?>> bindMap = new LinkedHashMap<>();

	public static <T> ViewModel<T> get(IDataModel model, Class<T> itemType, String entityName) {
		ViewModel<T> viewModel = new ViewModel<>();
		viewModel.setModel(model);
		viewModel.setEntityName(entityName);
		viewModel.setItemType(itemType);
		return viewModel;
	}

	/**
	 * Same result as the other factory; only the argument order differs.
	 */
	public static <T> ViewModel<T> get(IDataModel model, String entityName, Class<T> itemType) {
		ViewModel<T> viewModel = new ViewModel<>();
		viewModel.setModel(model);
		viewModel.setEntityName(entityName);
		viewModel.setItemType(itemType);
		return viewModel;
	}

	/**
	 * Returns this so bindings can be chained before forEach.
	 */
	public ViewModel<T> bind(String key, Function<T, ?> function) {
		bindMap.put(key, function);
		return this;
	}

	/**
	 * Returns the number of rows written; a null or empty list returns 0 and leaves the existing
	 * entry rows as they were.
	 */
	public int forEach(List<T> entityDataList) {
		if (entityDataList != null && !entityDataList.isEmpty()) {
			// Clearing first makes the new rows start at index 0, so loop index i addresses the
			// row created for element i.
			model.deleteEntryData(entityName);
			model.batchCreateNewEntryRow(entityName, entityDataList.size());
			for (int i = 0; i < entityDataList.size(); i++) {
				T item = entityDataList.get(i);
				for (Map.Entry<String, Function<T, ?>> entry : bindMap.entrySet()) {
					// For two items and keys a,b this makes four calls: (a,0),(b,0),(a,1),(b,1).
					model.setValue(entry.getKey(), entry.getValue().apply(item), i);
				}
			}
			return entityDataList.size();
		} else {
			return 0;
		}
	}

	/**
	 * getter and setter
	 */
	private Class<T> itemType() { return itemType; }
	private void setItemType(Class<T> itemType) { this.itemType = itemType; }
	private IDataModel getModel() { return model; }
	private void setModel(IDataModel model) { this.model = model; }
	private String getEntityName() { return entityName; }
	private void setEntityName(String entityName) { this.entityName = entityName; }

}
