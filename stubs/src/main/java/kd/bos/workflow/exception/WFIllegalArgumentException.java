package kd.bos.workflow.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/** Stand-in for the workflow engine's exception of a wrong argument, shown to the user with its message. */
public class WFIllegalArgumentException extends KDException {
	private static final long serialVersionUID = 1L;

	public WFIllegalArgumentException(String message) {
		super(new ErrorCode("bos.wf.illegalArgument", message));
	}
}
