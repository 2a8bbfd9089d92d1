package kd.bos.form;

/** Stand-in for the platform's buttons of a message box. */
public enum MessageBoxOptions {
	YesNo
}
