package kd.bos.exception;

/**
 * Stand-in for the platform's business exception: what the platform shows the user as an error
 * message. Its message is the error code's pattern filled with the arguments.
 */
public class KDException extends RuntimeException {
	private final ErrorCode errorCode;

	public KDException(ErrorCode errorCode, Object... args) {
		this(null, errorCode, args);
	}

	public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
		super(format(errorCode, args), cause);
		this.errorCode = errorCode;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	private static String format(ErrorCode errorCode, Object... args) {
		if (errorCode == null) {
			return null;
		}
		String message = errorCode.getMessage();
		if (message != null && args != null && args.length > 0 && message.contains("%")) {
			try {
				return String.format(message, args);
			} catch (RuntimeException e) {
				return message;
			}
		}
		return message;
	}
}
