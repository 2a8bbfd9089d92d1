package kd.bos.form.field;

import kd.bos.form.control.Control;

/** Stand-in for the platform's field editor: whether the user must fill it in. */
public class FieldEdit extends Control {
	private boolean mustInput;

	public boolean isMustInput() {
		return mustInput;
	}

	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
		System.out.println((mustInput ? "must-input " : "optional ") + getKey());
	}
}
