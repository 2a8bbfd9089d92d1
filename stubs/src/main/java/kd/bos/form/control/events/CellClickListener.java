package kd.bos.form.control.events;

/** Stand-in for the platform's listener to clicks on grid cells. */
public interface CellClickListener {

	void cellClick(CellClickEvent evt);

	void cellDoubleClick(CellClickEvent evt);
}
