package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the platform's operation result: whether it succeeded and the records it did. */
public class OperationResult {
	private final boolean success;
	private final List<Object> successPkIds;

	public OperationResult(boolean success) {
		this(success, new ArrayList<>());
	}

	public OperationResult(boolean success, List<Object> successPkIds) {
		this.success = success;
		this.successPkIds = successPkIds;
	}

	public boolean isSuccess() {
		return success;
	}

	public List<Object> getSuccessPkIds() {
		return successPkIds;
	}
}
