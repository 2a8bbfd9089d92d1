/*
 * Fills an entry grid of a data model from a list of objects, one row per item. Callers get an
 * instance with get, register one value function per field key with chained bind calls, and then
 * pass the list to forEach.
 */
package kd.bos.workflow.design.plugin.view;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.entity.datamodel.IDataModel;

public class View<T> {
    private IDataModel model;
    private String entityName;
    private Class<T> itemType;

    /**
     * A LinkedHashMap keeps the fields in bind order, so each row's values are set in that order.
     * Binding the same key again replaces its function.
     */
    private final Map<String, Function<T, ?>> bindMap = new LinkedHashMap<>();

    public static <T> View<T> get(IDataModel model, Class<T> itemType, String entityName) {
        View<T> view = new View<>();
        view.setModel(model);
        view.setEntityName(entityName);
        view.setItemType(itemType);
        return view;
    }

    public View<T> bind(String key, Function<T, ?> function) {
        this.bindMap.put(key, function);
        return this;
    }

    public int forEach(List<T> entityDataList) {
        // A null or empty list returns 0 and leaves the existing rows untouched.
        if (entityDataList == null || entityDataList.isEmpty()) {
            return 0;
        }
        // All rows of the entry are deleted and exactly size rows are recreated, so row index i
        // matches list index i. For 3 items and 2 bindings, 6 values are set.
        this.model.deleteEntryData(this.entityName);
        this.model.batchCreateNewEntryRow(this.entityName, entityDataList.size());
        for (int i = 0; i < entityDataList.size(); i++) {
            T item = entityDataList.get(i);
            for (Map.Entry<String, Function<T, ?>> entry : bindMap.entrySet()) {
                this.model.setValue(entry.getKey(), entry.getValue().apply(item), i);
            }
        }
        return entityDataList.size();
    }

    private Class<T> itemType() {
        return itemType;
    }

    private void setItemType(Class<T> itemType) {
        this.itemType = itemType;
    }

    private IDataModel getModel() {
        return model;
    }

    private void setModel(IDataModel model) {
        this.model = model;
    }

    private String getEntityName() {
        return entityName;
    }

    private void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
