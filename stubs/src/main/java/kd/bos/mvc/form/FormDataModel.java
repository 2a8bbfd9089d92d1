package kd.bos.mvc.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;

/** Stand-in for the platform's form data model: field values in memory; each value set is printed. */
public class FormDataModel implements IDataModel {
	private final Map<String, Object> values = new LinkedHashMap<>();

	@Override
	public Object getValue(String key) {
		return values.get(key);
	}

	@Override
	public void setValue(String key, Object value) {
		values.put(key, value);
		System.out.println("value " + key + " = " + value);
	}

	public Map<String, Object> getValues() {
		return values;
	}
}
