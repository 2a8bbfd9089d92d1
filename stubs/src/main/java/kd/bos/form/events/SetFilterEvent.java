package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

/** Stand-in for the platform's list filter event: the plug-ins' filters on the rows the list shows. */
public class SetFilterEvent extends EventObject {
	private List<QFilter> customQFilters = new ArrayList<>();

	public SetFilterEvent(Object source) {
		super(source);
	}

	public List<QFilter> getCustomQFilters() {
		return customQFilters;
	}

	public void addCustomQFilter(QFilter filter) {
		customQFilters.add(filter);
	}

	public void setCustomQFilters(List<QFilter> customQFilters) {
		this.customQFilters = customQFilters;
	}
}
