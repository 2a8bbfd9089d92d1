package kd.bos.entity.datamodel.events;

/** Stand-in for the platform's change of one value: the entry row (0 for a header field) and the new value. */
public class ChangeData {
	private final int rowIndex;
	private final Object newValue;

	public ChangeData(int rowIndex, Object newValue) {
		this.rowIndex = rowIndex;
		this.newValue = newValue;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public Object getNewValue() {
		return newValue;
	}
}
