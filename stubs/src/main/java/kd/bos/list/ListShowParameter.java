package kd.bos.list;

import kd.bos.form.FormShowParameter;

/** Stand-in for the platform's show parameter of a list, such as an F7 selection list, with its filter. */
public class ListShowParameter extends FormShowParameter {
	private final ListFilterParameter listFilterParameter = new ListFilterParameter();
	private String billFormId;

	/** The form of the entity whose records the list shows. */
	public String getBillFormId() {
		return billFormId;
	}

	public void setBillFormId(String billFormId) {
		this.billFormId = billFormId;
	}

	public ListFilterParameter getListFilterParameter() {
		return listFilterParameter;
	}
}
