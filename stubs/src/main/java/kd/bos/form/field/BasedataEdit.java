package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;

/** Stand-in for the platform's base-data (F7) field editor: the plug-ins told before its selection list opens. */
public class BasedataEdit extends FieldEdit {
	private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

	public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
		beforeF7SelectListeners.add(listener);
	}

	/** The user opens the selection list; false when a listener cancelled it. */
	public boolean beforeF7Select(BeforeF7SelectEvent e) {
		for (BeforeF7SelectListener listener : beforeF7SelectListeners) {
			listener.beforeF7Select(e);
		}
		return !e.isCancel();
	}
}
