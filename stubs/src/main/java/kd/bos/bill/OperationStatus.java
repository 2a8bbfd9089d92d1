package kd.bos.bill;

/** Stand-in for the platform's status of a bill form: new, being edited, or only viewed. */
public enum OperationStatus {
	ADDNEW, EDIT, VIEW
}
