package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

/** Stand-in for the platform's list row click: the row clicked and the rows selected. */
public class ListRowClickEvent extends EventObject {
	private final ListSelectedRow currentListSelectedRow;
	private final ListSelectedRowCollection listSelectedRowCollection;

	public ListRowClickEvent(Object source, ListSelectedRow currentListSelectedRow,
			ListSelectedRowCollection listSelectedRowCollection) {
		super(source);
		this.currentListSelectedRow = currentListSelectedRow;
		this.listSelectedRowCollection = listSelectedRowCollection;
	}

	public ListSelectedRow getCurrentListSelectedRow() {
		return currentListSelectedRow;
	}

	public ListSelectedRowCollection getListSelectedRowCollection() {
		return listSelectedRowCollection;
	}
}
