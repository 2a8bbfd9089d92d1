package kd.bos.form.control.events;

import java.util.EventObject;

/** Stand-in for the platform's click on a grid cell: the column's field. */
public class CellClickEvent extends EventObject {
	private final String fieldKey;

	public CellClickEvent(Object source, String fieldKey) {
		super(source);
		this.fieldKey = fieldKey;
	}

	public String getFieldKey() {
		return fieldKey;
	}
}
