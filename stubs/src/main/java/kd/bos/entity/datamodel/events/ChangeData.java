package kd.bos.entity.datamodel.events;

/** Stand-in for the platform's change of one value: the entry row (0 for a header field) and the values. */
public class ChangeData {
	private final int rowIndex;
	private final Object oldValue;
	private final Object newValue;

	public ChangeData(int rowIndex, Object oldValue, Object newValue) {
		this.rowIndex = rowIndex;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}
}
