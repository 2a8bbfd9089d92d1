package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

/**
 * Stand-in for the platform's grid of entry rows: the rows the user selected and the listeners of cell
 * clicks and hyperlink clicks.
 */
public class EntryGrid extends Control {
	private final List<CellClickListener> cellClickListeners = new ArrayList<>();
	private final List<HyperLinkClickListener> hyperLinkListeners = new ArrayList<>();
	private int[] selectRows = new int[0];

	public void addCellClickListener(CellClickListener listener) {
		cellClickListeners.add(listener);
	}

	public void addHyperClickListener(HyperLinkClickListener listener) {
		hyperLinkListeners.add(listener);
	}

	public int[] getSelectRows() {
		return selectRows;
	}

	public void selectRows(int... rows) {
		selectRows = rows;
	}

	/** The user clicks a cell of the grid (a hyperlink cell tells the hyperlink listeners too). */
	public void cellClick(String fieldKey, int row) {
		for (CellClickListener listener : cellClickListeners) {
			listener.cellClick(new CellClickEvent(this, fieldKey));
		}
		for (HyperLinkClickListener listener : hyperLinkListeners) {
			listener.hyperLinkClick(new HyperLinkClickEvent(this, fieldKey, row));
		}
	}
}
