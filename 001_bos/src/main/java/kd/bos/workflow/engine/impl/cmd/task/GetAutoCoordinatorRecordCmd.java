/*
 * Lists a process instance's coordination rows flagged as automatic, ordered by time then id.
 * ApprovalRecordCmd.item maps each row to a record.
 */
package kd.bos.workflow.engine.impl.cmd.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;

/** The automatic coordination records of a process instance (t_wf_coordinate rows the system made), oldest first. */
public class GetAutoCoordinatorRecordCmd implements Command<List<IApprovalRecordItem>> {
	/**
	 * A primitive long, so the instance id can never be null in the query.
	 */
	private final long processInstanceId;

	public GetAutoCoordinatorRecordCmd(long processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	@Override
	public List<IApprovalRecordItem> execute(CommandContext commandContext) {
		List<IApprovalRecordItem> items = new ArrayList<>();
		for (Map<String, Object> row : DB.query("select ftaskid, fuserid, fmessage, ftime from t_wf_coordinate"
				+ " where fprocinstid = ? and fauto = true order by ftime, fid", processInstanceId)) {
			// The query selects no decision or instance column, so those parts of each record stay
			// null.
			items.add(ApprovalRecordCmd.item(row));
		}
		return items;
	}
}
