package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's operation result: whether it succeeded, the records it did, its errors and
 * whether the user must first choose the next participants of the workflow.
 */
public class OperationResult {
	private boolean success;
	private final List<Object> successPkIds;
	private List<OperateErrorInfo> allErrorInfo = new ArrayList<>();
	private boolean needWfAssignPersons;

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

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public List<Object> getSuccessPkIds() {
		return successPkIds;
	}

	public List<OperateErrorInfo> getAllErrorInfo() {
		return allErrorInfo;
	}

	public void setAllErrorInfo(List<OperateErrorInfo> allErrorInfo) {
		this.allErrorInfo = allErrorInfo;
	}

	public boolean isNeedWfAssignPersons() {
		return needWfAssignPersons;
	}

	public void setNeedWfAssignPersons(boolean needWfAssignPersons) {
		this.needWfAssignPersons = needWfAssignPersons;
	}
}
