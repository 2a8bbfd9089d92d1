package kd.bos.form;

/** Stand-in for the platform's answer to a message box. */
public enum MessageBoxResult {
	Yes, No
}
