package kd.bos.exception;

/** Stand-in for the platform's business exception with a plain message or an error code. */
public class KDBizException extends KDException {
	public KDBizException(String message) {
		super(new ErrorCode("", message));
	}

	public KDBizException(ErrorCode errorCode, Object... args) {
		super(errorCode, args);
	}
}
