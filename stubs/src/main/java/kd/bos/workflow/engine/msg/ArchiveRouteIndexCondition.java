package kd.bos.workflow.engine.msg;

/** Stand-in for the workflow engine's archive route index condition: a property name and its value. */
public class ArchiveRouteIndexCondition {
	private final String index;
	private final String indexValue;

	public ArchiveRouteIndexCondition(String index, String indexValue) {
		this.index = index;
		this.indexValue = indexValue;
	}

	public String getIndex() {
		return index;
	}

	public String getIndexValue() {
		return indexValue;
	}
}
