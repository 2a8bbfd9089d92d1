package kd.bos.form.events;

import java.util.EventObject;

/** Stand-in for the platform's event before a form opens; the source is its show parameter. */
public class PreOpenFormEventArgs extends EventObject {
	public PreOpenFormEventArgs(Object source) {
		super(source);
	}
}
