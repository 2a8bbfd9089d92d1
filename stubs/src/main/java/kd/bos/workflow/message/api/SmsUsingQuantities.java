package kd.bos.workflow.message.api;

/** Stand-in for the message API's SMS usage figures: total, failed and successful messages. */
public class SmsUsingQuantities {
	private Long totalSum;
	private Long failSum;
	private Long successSum;

	public SmsUsingQuantities(Long totalSum, Long failSum, Long successSum) {
		this.totalSum = totalSum;
		this.failSum = failSum;
		this.successSum = successSum;
	}

	public Long getTotalSum() {
		return totalSum;
	}

	public void setTotalSum(Long totalSum) {
		this.totalSum = totalSum;
	}

	public Long getFailSum() {
		return failSum;
	}

	public Long getSuccessSum() {
		return successSum;
	}

	public void setSuccessSum(Long successSum) {
		this.successSum = successSum;
	}
}
