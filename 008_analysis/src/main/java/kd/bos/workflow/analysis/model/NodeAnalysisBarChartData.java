/*
 * Holds one node's bar chart values: process name, node name, node id and average duration. Each
 * is a plain field, set and read through accessors with no checks.
 */
package kd.bos.workflow.analysis.model;

/**
 * 节点分析柱状图数据：节点的平均耗时（分钟）
 */
public class NodeAnalysisBarChartData {
	private String procName;
	private String nodeName;
	private String nodeId;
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

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public double getAverageDuration() {
		return averageDuration;
	}

	public void setAverageDuration(double averageDuration) {
		this.averageDuration = averageDuration;
	}
}
