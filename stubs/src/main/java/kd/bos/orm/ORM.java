package kd.bos.orm;

import java.util.LinkedHashMap;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/** Stand-in for the platform's ORM entry: turns a data set's rows into plain data entities. */
public class ORM {

	public static ORM create() {
		return new ORM();
	}

	public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet dataSet) {
		return toPlainDynamicObjectCollection(dataSet, 0, Integer.MAX_VALUE);
	}

	/** The rows from index start on, at most limit of them. */
	public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet dataSet, int start, int limit) {
		DynamicObjectCollection objects = new DynamicObjectCollection();
		for (int i = 0; dataSet.hasNext() && objects.size() < limit; i++) {
			Row row = dataSet.next();
			if (i >= start) {
				DynamicObject object = new DynamicObject(new LinkedHashMap<>());
				for (String field : dataSet.getFieldNames()) {
					object.set(field, row.get(field));
				}
				objects.add(object);
			}
		}
		return objects;
	}
}
