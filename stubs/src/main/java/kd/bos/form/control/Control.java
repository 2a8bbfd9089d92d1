package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.events.ClickListener;

/** Stand-in for the platform's form control: its key and the listeners told when the user clicks it. */
public class Control {
	private final List<ClickListener> clickListeners = new ArrayList<>();
	private String key;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void addClickListener(ClickListener listener) {
		clickListeners.add(listener);
	}

	/** The user clicks the control. */
	public void click() {
		EventObject e = new EventObject(this);
		for (ClickListener listener : clickListeners) {
			listener.click(e);
		}
	}
}
