package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

/** Stand-in for the platform's event before an operation runs; a plug-in may cancel it. */
public class BeforeDoOperationEventArgs extends EventObject {
	private final ListSelectedRowCollection listSelectedData;
	private boolean cancel;

	public BeforeDoOperationEventArgs(Object operate, ListSelectedRowCollection listSelectedData) {
		super(operate);
		this.listSelectedData = listSelectedData;
	}

	public ListSelectedRowCollection getListSelectedData() {
		return listSelectedData;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
