package kd.bos.workflow.service;

/** Stand-in for the workflow trace of the current thread: the job it runs, if any. */
public class WfTraceType {
	private static final ThreadLocal<WfTraceType> CURRENT = ThreadLocal.withInitial(WfTraceType::new);
	private final JobInfo jobInfo = new JobInfo();

	public static WfTraceType get() {
		return CURRENT.get();
	}

	public JobInfo getJobInfo() {
		return jobInfo;
	}

	/** The job the thread runs. */
	public static class JobInfo {
		private Long currentJobId;

		public Long getCurrentJobId() {
			return currentJobId;
		}

		public void setCurrentJobId(Long currentJobId) {
			this.currentJobId = currentJobId;
		}
	}
}
