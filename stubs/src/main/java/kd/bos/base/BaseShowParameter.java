package kd.bos.base;

import kd.bos.form.FormShowParameter;

/** Stand-in for the platform's show parameter of a record form: the primary key of the record shown (null for a new one). */
public class BaseShowParameter extends FormShowParameter {
	private Object pkId;

	public Object getPkId() {
		return pkId;
	}

	public void setPkId(Object pkId) {
		this.pkId = pkId;
	}
}
