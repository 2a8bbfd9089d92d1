package kd.bos.entity.datamodel.events;

import java.util.EventObject;

/** Stand-in for the platform's event of a list cell being packed for display: its column and its shown value. */
public class PackageDataEvent extends EventObject {
	private Object formatValue;

	public PackageDataEvent(Object column, Object formatValue) {
		super(column);
		this.formatValue = formatValue;
	}

	public Object getFormatValue() {
		return formatValue;
	}

	public void setFormatValue(Object formatValue) {
		this.formatValue = formatValue;
	}
}
