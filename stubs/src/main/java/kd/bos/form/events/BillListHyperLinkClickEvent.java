package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRow;

/** Stand-in for the platform's click on a list's hyperlink cell: the row clicked. */
public class BillListHyperLinkClickEvent extends EventObject {
	private final ListSelectedRow currentRow;

	public BillListHyperLinkClickEvent(Object source, ListSelectedRow currentRow) {
		super(source);
		this.currentRow = currentRow;
	}

	public ListSelectedRow getCurrentRow() {
		return currentRow;
	}
}
