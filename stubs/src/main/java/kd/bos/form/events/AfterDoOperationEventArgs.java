package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.operate.result.OperationResult;

/** Stand-in for the platform's event after an operation ran, with its result. */
public class AfterDoOperationEventArgs extends EventObject {
	private final String operateKey;
	private final OperationResult operationResult;

	public AfterDoOperationEventArgs(Object operate, String operateKey, OperationResult operationResult) {
		super(operate);
		this.operateKey = operateKey;
		this.operationResult = operationResult;
	}

	public String getOperateKey() {
		return operateKey;
	}

	public OperationResult getOperationResult() {
		return operationResult;
	}
}
