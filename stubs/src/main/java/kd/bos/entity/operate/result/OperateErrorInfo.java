package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

/** Stand-in for the platform's error of an operation: its message and the record it is about (the level is not kept). */
public class OperateErrorInfo {
	private String message;
	private Object pkValue;

	public void setLevel(ErrorLevel level) {
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getPkValue() {
		return pkValue;
	}

	public void setPkValue(Object pkValue) {
		this.pkValue = pkValue;
	}
}
