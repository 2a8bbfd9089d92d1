package kd.bos.form.control.events;

/** Stand-in for the platform's listener of toolbar item clicks. */
public interface ItemClickListener {

	default void itemClick(ItemClickEvent evt) {
	}
}
