package kd.bos.workflow.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/** Stand-in for the workflow engine's business exception: an error code's message with its arguments. */
public class WFException extends KDException {
	private static final long serialVersionUID = 1L;

	public WFException(ErrorCode errorCode, Object... args) {
		super(errorCode, args);
	}
}
