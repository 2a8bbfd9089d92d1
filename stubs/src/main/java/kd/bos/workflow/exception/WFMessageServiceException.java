package kd.bos.workflow.exception;

import kd.bos.exception.ErrorCode;

/** Stand-in for the message service's exception: shown to the user with its message. */
public class WFMessageServiceException extends WFEngineException {
	private static final long serialVersionUID = 1L;

	public WFMessageServiceException(String message) {
		super(null, new ErrorCode("bos.wf.message", message));
	}

	public WFMessageServiceException(Throwable cause, ErrorCode errorCode, Object... args) {
		super(cause, errorCode, args);
	}
}
