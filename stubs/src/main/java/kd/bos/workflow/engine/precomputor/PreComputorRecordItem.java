/*
 * Plain holder of one precomputed node: each setter stores its value as given, and each getter
 * returns it unchanged.
 */
package kd.bos.workflow.engine.precomputor;

/** Stand-in for a precomputed next node. */
public class PreComputorRecordItem implements IPreComputorRecordItem {
	private String nodeId;
	private String nodeType;
	private kd.bos.dataentity.entity.ILocaleString nodeName;
	private java.util.List<Long> assignee;

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public kd.bos.dataentity.entity.ILocaleString getNodeName() {
		return nodeName;
	}

	public void setNodeName(kd.bos.dataentity.entity.ILocaleString nodeName) {
		this.nodeName = nodeName;
	}

	public java.util.List<Long> getAssignee() {
		return assignee;
	}

	public void setAssignee(java.util.List<Long> assignee) {
		this.assignee = assignee;
	}

}
