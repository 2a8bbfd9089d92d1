package kd.bos.workflow.engine.impl.concurrent;

/**
 * State of a gathered concurrent data row: created and waiting, or handled by its plug-in.
 */
public enum ConcurrentDataState {
	CREATE("create"), DEALDONE("dealdone");

	/** The value stored in the state column. */
	private final String state;

	ConcurrentDataState(String state) {
		this.state = state;
	}

	public String getState() {
		return state;
	}
}
