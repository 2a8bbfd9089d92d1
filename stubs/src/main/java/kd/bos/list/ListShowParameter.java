package kd.bos.list;

import kd.bos.form.FormShowParameter;

/** Stand-in for the platform's show parameter of a list, such as an F7 selection list, with its filter. */
public class ListShowParameter extends FormShowParameter {
	private final ListFilterParameter listFilterParameter = new ListFilterParameter();

	public ListFilterParameter getListFilterParameter() {
		return listFilterParameter;
	}
}
