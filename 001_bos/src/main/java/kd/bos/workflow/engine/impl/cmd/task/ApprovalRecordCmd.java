/*
 * Reads the comment rows of a bill's tasks, found through the business key, and turns them into
 * approval record groups, one per process instance. Rows arrive ordered by time, then id, and each
 * group appears where its first row does. The static item method maps one row to a record and is
 * shared with the coordination record commands.
 */
package kd.bos.workflow.engine.impl.cmd.task;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.workflow.component.approvalrecord.ApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.ApprovalRecordItem;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;

/**
 * The approval records of a bill: the comments on its tasks, one group per process instance (its id
 * is the group), oldest first; only the given instance when one is given.
 */
public class ApprovalRecordCmd implements Command<List<IApprovalRecordGroup>> {
	private final Long processInstanceId;
	private final String businessKey;

	public ApprovalRecordCmd(Long processInstanceId, String businessKey) {
		this.processInstanceId = processInstanceId;
		this.businessKey = businessKey;
	}

	@Override
	public List<IApprovalRecordGroup> execute(CommandContext commandContext) {
		String sql = "select c.ftaskid, c.fprocinstid, c.fuserid, c.fdecision, c.fmessage, c.ftime from t_wf_comment c"
				+ " join t_wf_task t on c.ftaskid = t.fid where t.fbusinesskey = ?";
		// With no process instance id, every instance of the bill is read. Otherwise the instance
		// filter is added and bound as the second parameter.
		List<Map<String, Object>> rows = processInstanceId == null ? DB.query(sql + " order by c.ftime, c.fid", businessKey)
				: DB.query(sql + " and c.fprocinstid = ? order by c.ftime, c.fid", businessKey, processInstanceId);
		// Groups keep the order in which they first appear. For example, rows for instances 7, 9,
		// 7 give group 7 with two records, then group 9 with one.
		Map<String, ApprovalRecordGroup> groups = new LinkedHashMap<>();
		for (Map<String, Object> row : rows) {
			// String.valueOf turns a null instance id into the group "null" instead of failing.
			String group = String.valueOf(row.get("fprocinstid"));
			groups.computeIfAbsent(group, key -> {
				ApprovalRecordGroup created = new ApprovalRecordGroup();
				created.setGroup(key);
				return created;
			}).getChildren().add(item(row));
		}
		return new ArrayList<>(groups.values());
	}

	/** A record of a comment or coordination row (task, user, decision, message, time). */
	static ApprovalRecordItem item(Map<String, Object> row) {
		ApprovalRecordItem item = new ApprovalRecordItem();
		// Null columns stay null. The task id becomes text, and the user id becomes a long
		// whatever numeric type the driver returns.
		item.setTaskId(row.get("ftaskid") == null ? null : String.valueOf(row.get("ftaskid")));
		item.setUserId(row.get("fuserid") == null ? null : ((Number) row.get("fuserid")).longValue());
		// Rows that select no decision column, as the coordination queries do, leave the decision
		// null.
		item.setDecision((String) row.get("fdecision"));
		item.setMessage((String) row.get("fmessage"));
		item.setTime((Date) row.get("ftime"));
		return item;
	}
}
