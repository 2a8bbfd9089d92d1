package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

/** Stand-in for the platform's report filter: the filter panel's values by key and the column head filters. */
public class FilterInfo {
	private Map<String, Object> values = new HashMap<>();
	private List<QFilter> headFilters = new ArrayList<>();

	public Object getValue(String key) {
		return values.get(key);
	}

	public void addFilterItem(String key, Object value) {
		values.put(key, value);
	}

	public List<QFilter> getHeadFilters() {
		return headFilters;
	}
}
