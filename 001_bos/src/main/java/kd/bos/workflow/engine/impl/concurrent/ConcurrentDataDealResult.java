package kd.bos.workflow.engine.impl.concurrent;

/** What a plug-in did with the data it got: the ids it handled, and whether those rows are deleted (else marked done). */
public class ConcurrentDataDealResult {
	private java.util.List<Long> concurrentDataIds;
	private boolean clear;

	public java.util.List<Long> getConcurrentDataIds() {
		return concurrentDataIds;
	}

	public void setConcurrentDataIds(java.util.List<Long> concurrentDataIds) {
		this.concurrentDataIds = concurrentDataIds;
	}

	public boolean isClear() {
		return clear;
	}

	public void setClear(boolean clear) {
		this.clear = clear;
	}

}
