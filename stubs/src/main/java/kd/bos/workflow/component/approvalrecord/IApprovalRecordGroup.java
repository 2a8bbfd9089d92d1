package kd.bos.workflow.component.approvalrecord;

import java.util.List;

/** Stand-in for a group of approval records (one process instance): its key and records. */
public interface IApprovalRecordGroup {
	String getGroup();

	List<IApprovalRecordItem> getChildren();
}
