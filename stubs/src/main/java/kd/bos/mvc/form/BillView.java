package kd.bos.mvc.form;

import kd.bos.bill.IBillView;
import kd.bos.form.FormShowParameter;

/** Stand-in for the platform's view of a bill form: a form view of a record of the entity named by the form id. */
public class BillView extends FormView implements IBillView {

	public BillView(FormShowParameter formShowParameter, FormView parent) {
		super(formShowParameter, parent);
	}
}
