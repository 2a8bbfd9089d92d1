package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;

/** Stand-in for the platform's grid of entry rows: the rows the user selected and the cell-click listeners. */
public class EntryGrid extends Control {
	private final List<CellClickListener> cellClickListeners = new ArrayList<>();
	private int[] selectRows = new int[0];

	public void addCellClickListener(CellClickListener listener) {
		cellClickListeners.add(listener);
	}

	public int[] getSelectRows() {
		return selectRows;
	}

	public void selectRows(int... rows) {
		selectRows = rows;
	}

	/** The user clicks a cell of the grid. */
	public void cellClick(String fieldKey, int row) {
		for (CellClickListener listener : cellClickListeners) {
			listener.cellClick(new CellClickEvent(this, fieldKey, row));
		}
	}
}
