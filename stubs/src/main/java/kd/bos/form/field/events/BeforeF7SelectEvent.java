package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.list.ListShowParameter;

/** Stand-in for the platform's event before an F7 selection list opens: the field, the list's parameter, cancel. */
public class BeforeF7SelectEvent extends EventObject {
	private final IDataEntityProperty property;
	private final ListShowParameter formShowParameter;
	private boolean cancel;

	public BeforeF7SelectEvent(Object source, IDataEntityProperty property, ListShowParameter formShowParameter) {
		super(source);
		this.property = property;
		this.formShowParameter = formShowParameter;
	}

	public IDataEntityProperty getProperty() {
		return property;
	}

	public ListShowParameter getFormShowParameter() {
		return formShowParameter;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
