package kd.bos.form.events;

/** Stand-in for the platform's listener of hyperlink cells of a grid. */
public interface HyperLinkClickListener {

	void hyperLinkClick(HyperLinkClickEvent e);
}
