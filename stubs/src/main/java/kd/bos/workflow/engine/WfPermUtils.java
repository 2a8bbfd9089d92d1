package kd.bos.workflow.engine;

import java.util.List;

import kd.bos.db.DB;

/**
 * Stand-in for the engine's permission checks of the task centre: answers from the tasks (t_wf_task:
 * assignee), their participants (t_wf_participant, ftype participant, coordinator or transferrer), the
 * process instances (t_wf_hiprocinst: starter) and the delegation settings (creator).
 */
public class WfPermUtils {

	/** A stakeholder of every task: its assignee, a participant of any kind, or its process's starter. */
	public static boolean isTaskRelationship(List<Long> taskIds, Long userId) {
		for (Long taskId : taskIds) {
			if (!isTaskAssignee(taskId, userId) && !participant(taskId, userId, null)
					&& !isProcessStartUser(taskId, userId)) {
				return false;
			}
		}
		return !taskIds.isEmpty();
	}

	/** The starter of the process instance, or of the task's process instance. */
	public static boolean isProcessStartUser(Long id, Long userId) {
		return !DB.query("select 1 from t_wf_hiprocinst where fstarterid = ? and (fid = ?"
				+ " or fid = (select fprocessinstanceid from t_wf_task where fid = ?))", userId, id, id).isEmpty();
	}

	public static boolean isTaskTransfer(Long taskId, Long userId) {
		return participant(taskId, userId, "transferrer");
	}

	public static boolean isTaskParticipant(List<Long> taskIds, Long userId) {
		return all(taskIds, userId, "participant");
	}

	public static boolean isTaskCoordinates(List<Long> taskIds, Long userId) {
		return all(taskIds, userId, "coordinator");
	}

	public static boolean isTaskAssignee(Long taskId, Long userId) {
		return !DB.query("select 1 from t_wf_task where fid = ? and fassigneeid = ?", taskId, userId).isEmpty();
	}

	public static boolean isMyDelegateUser(Long delegateId, Long userId) {
		return !DB.query("select 1 from t_wf_delegatesetting where fid = ? and fcreatorid = ?", delegateId, userId)
				.isEmpty();
	}

	private static boolean all(List<Long> taskIds, Long userId, String type) {
		for (Long taskId : taskIds) {
			if (!participant(taskId, userId, type)) {
				return false;
			}
		}
		return !taskIds.isEmpty();
	}

	private static boolean participant(Long taskId, Long userId, String type) {
		return !DB.query("select 1 from t_wf_participant where ftaskid = ? and fuserid = ?"
				+ (type == null ? "" : " and ftype = ?"), type == null ? new Object[] { taskId, userId }
						: new Object[] { taskId, userId, type }).isEmpty();
	}
}
