package kd.bos.bill;

import kd.bos.base.BaseShowParameter;

/** Stand-in for the platform's show parameter of a bill form: the record's key and the bill's status. */
public class BillShowParameter extends BaseShowParameter {
	private OperationStatus billStatus = OperationStatus.ADDNEW;

	public OperationStatus getBillStatus() {
		return billStatus;
	}

	public void setBillStatus(OperationStatus billStatus) {
		this.billStatus = billStatus;
		setStatus(billStatus);
	}
}
