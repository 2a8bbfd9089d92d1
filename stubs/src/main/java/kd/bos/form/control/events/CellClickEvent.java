package kd.bos.form.control.events;

import java.util.EventObject;

/** Stand-in for the platform's click on a grid cell: the column's field and the row. */
public class CellClickEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final String fieldKey;
	private final int row;

	public CellClickEvent(Object source, String fieldKey, int row) {
		super(source);
		this.fieldKey = fieldKey;
		this.row = row;
	}

	public String getFieldKey() {
		return fieldKey;
	}

	public int getRow() {
		return row;
	}
}
