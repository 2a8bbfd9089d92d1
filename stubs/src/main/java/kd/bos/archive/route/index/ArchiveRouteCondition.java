package kd.bos.archive.route.index;

/** Stand-in for the archive platform's route index condition: a column and its value. */
public class ArchiveRouteCondition {
	private final String column;
	private final Object value;

	public ArchiveRouteCondition(String column, Object value) {
		this.column = column;
		this.value = value;
	}

	public String getColumn() {
		return column;
	}

	public Object getValue() {
		return value;
	}
}
