package kd.bos.workflow.component.approvalrecord;

/** Stand-in for a group of approval records. */
public class ApprovalRecordGroup implements IApprovalRecordGroup {
	private String group;
	private java.util.List<IApprovalRecordItem> children = new java.util.ArrayList<>();

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public java.util.List<IApprovalRecordItem> getChildren() {
		return children;
	}

	public void setChildren(java.util.List<IApprovalRecordItem> children) {
		this.children = children;
	}

}
