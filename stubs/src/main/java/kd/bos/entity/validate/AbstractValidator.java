package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

/**
 * Stand-in for the platform's base of an operation's validators: the operation service hands it the
 * records, the operation's options and name, runs validate() and reads the errors it added.
 */
public abstract class AbstractValidator {
	protected ExtendedDataEntity[] dataEntities;
	private OperateOption option;
	private String operationName;
	private final List<OperateErrorInfo> errors = new ArrayList<>();

	public abstract void validate();

	public void initialize(ExtendedDataEntity[] dataEntities, OperateOption option, String operationName) {
		this.dataEntities = dataEntities;
		this.option = option;
		this.operationName = operationName;
	}

	public OperateOption getOption() {
		return option;
	}

	public String getOperationName() {
		return operationName;
	}

	public void addMessage(ExtendedDataEntity dataEntity, String title, String message, ErrorLevel level) {
		OperateErrorInfo error = new OperateErrorInfo();
		error.setPkValue(dataEntity.getDataEntity().getPkValue());
		error.setMessage(message);
		error.setLevel(level);
		errors.add(error);
	}

	public List<OperateErrorInfo> getErrors() {
		return errors;
	}
}
