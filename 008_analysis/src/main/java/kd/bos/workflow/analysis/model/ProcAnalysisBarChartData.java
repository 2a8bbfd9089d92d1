/*
 * Holds one process's bar chart values: name, number and average duration, each returned exactly
 * as set.
 */
package kd.bos.workflow.analysis.model;

/**
 * 流程分析柱状图数据：流程的平均耗时（小时）
 */
public class ProcAnalysisBarChartData {
	private String procName;
	private String procNumber;
	/**
	 * Defaults to 0.0 until set.
	 */
	private double averageDuration;

	public String getProcName() {
		return procName;
	}

	public void setProcName(String procName) {
		this.procName = procName;
	}

	public String getProcNumber() {
		return procNumber;
	}

	public void setProcNumber(String procNumber) {
		this.procNumber = procNumber;
	}

	public double getAverageDuration() {
		return averageDuration;
	}

	public void setAverageDuration(double averageDuration) {
		this.averageDuration = averageDuration;
	}
}
