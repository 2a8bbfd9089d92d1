package kd.bos.form.field.events;

/** Stand-in for the platform's listener told before an F7 selection list opens. */
public interface BeforeF7SelectListener {

	void beforeF7Select(BeforeF7SelectEvent e);
}
