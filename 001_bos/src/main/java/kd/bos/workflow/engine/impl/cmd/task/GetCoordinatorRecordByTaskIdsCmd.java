/*
 * Lists the non-automatic coordination rows of the given tasks, ordered by time then id, reusing
 * ApprovalRecordCmd.item for each row.
 */
package kd.bos.workflow.engine.impl.cmd.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;

/** The manual coordination records of the tasks (t_wf_coordinate rows users made), oldest first. */
public class GetCoordinatorRecordByTaskIdsCmd implements Command<List<IApprovalRecordItem>> {
	private final List<Long> taskIds;

	public GetCoordinatorRecordByTaskIdsCmd(List<Long> taskIds) {
		this.taskIds = taskIds;
	}

	@Override
	public List<IApprovalRecordItem> execute(CommandContext commandContext) {
		List<IApprovalRecordItem> items = new ArrayList<>();
		// taskIds must not be null. An empty list returns at once, because "in ()" would not be
		// valid SQL.
		if (taskIds.isEmpty()) {
			return items;
		}
		// Builds one placeholder per task id: three ids give "in (?, ?, ?)", bound from taskIds in
		// list order.
		for (Map<String, Object> row : DB.query("select ftaskid, fuserid, fmessage, ftime from t_wf_coordinate where fauto = false"
				+ " and ftaskid in (" + String.join(", ", Collections.nCopies(taskIds.size(), "?")) + ") order by ftime, fid",
				taskIds.toArray())) {
			items.add(ApprovalRecordCmd.item(row));
		}
		return items;
	}
}
