package kd.bos.workflow.exception;

import kd.bos.exception.ErrorCode;

/** Stand-in for the exception of a failed sub-process; its type is its error code. */
public class WFSubProcessException extends WFEngineException {
	private static final long serialVersionUID = 1L;

	public WFSubProcessException(Throwable cause, ErrorCode errorCode, Object... args) {
		super(cause, errorCode, args);
	}

	public String getType() {
		return getErrorCode().getCode();
	}
}
