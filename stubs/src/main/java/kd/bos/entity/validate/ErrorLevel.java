package kd.bos.entity.validate;

/** Stand-in for the platform's level of a validation or operation error. */
public enum ErrorLevel {
	Error
}
