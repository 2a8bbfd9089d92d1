package kd.bos.workflow.component.approvalrecord;

/** Stand-in for one approval record: the task it belongs to and its type. */
public interface IApprovalRecordItem {
	String getTaskId();

	String getType();

	void setType(String type);
}
