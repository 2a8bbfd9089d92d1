package kd.bos.workflow.engine.msg.util.yzj;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.host.Outbox;
import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.info.ToDoInfo;
import kd.bos.workflow.engine.msg.model.yzj.MessageUser;
import kd.bos.workflow.engine.msg.model.yzj.YzjToDoState;
import kd.bos.workflow.engine.msg.util.dingding.DingdingCommonUtil;
import kd.bos.workflow.exception.WFMessageServiceException;

/**
 * Stand-in for the Yunzhijia gateway: recipients' open ids and companies (eid) are rows of
 * t_msg_useropenid of type 1; each to-do sent is a row per recipient of t_wf_yzjtodo with its state,
 * and each request is recorded in the outbox.
 */
public class YunzhijiaCommonUtil {
	public static final int TYPE = 1;

	public static void wrapContent(ToDoInfo todo, Map<String, Object> content, String channel, Map<String, Object> params) {
		todo.setTitle((String) content.get("title"));
		todo.setContent((String) content.get("content"));
	}

	public static void createUserToDo(MessageContext ctx, ToDoInfo todo, YzjToDoState state, String channel) {
		List<String> openIds = new ArrayList<>();
		for (MessageUser user : DingdingCommonUtil.getOpenIds(todo.getUserIds(), TYPE)) {
			DB.update("insert into t_wf_yzjtodo (fid, fprocinstid, ftaskid, fuserid, fopenid, fstate) values (?, ?, ?, ?, ?, ?)",
					DB.genGlobalLongId(), ctx.getProcessInstanceId(), todo.getTaskId(), user.getUserId(), user.getOpenId(),
					state.name());
			openIds.add(user.getOpenId());
		}
		Outbox.record(channel, "todo " + state, openIds, todo.getTitle(), todo.getContent() + " " + todo.getUrl());
	}

	public static void checkTaskId(Long taskId) {
		if (taskId == null || taskId == 0L) {
			throw new WFMessageServiceException("taskId is empty");
		}
	}

	/** Sets the state of the task's to-dos; a task with no Yunzhijia to-do fails. */
	public static void updateUserToDo(MessageContext ctx, ToDoInfo todo, YzjToDoState state, String channel) {
		if (DB.update("update t_wf_yzjtodo set fstate = ? where ftaskid = ?", state.name(), todo.getTaskId()) == 0) {
			throw new IllegalStateException("no Yunzhijia to-do for task " + todo.getTaskId());
		}
		Outbox.record(channel, "todo " + state, "task " + todo.getTaskId(), null, null);
	}

	/** Prints the state of each recipient's to-do of the task. */
	public static void checkUserToDo(MessageContext ctx, ToDoInfo todo, YzjToDoState state, String channel) {
		for (Map<String, Object> row : DB.query("select fopenid, fstate from t_wf_yzjtodo where ftaskid = ? order by fid",
				todo.getTaskId())) {
			System.out.println(channel + " todo of task " + todo.getTaskId() + " for " + row.get("fopenid") + ": "
					+ row.get("fstate"));
		}
	}

	/** The link is sent as it is. */
	public static void embellishTodoUrl(MessageContext ctx, MessageInfo message, String channel) {
	}

	/** The recipients' open ids by company; recipients with no open id are left out. */
	public static Map<String, List<String>> getUserOpenIdsGroupByEid(List<Long> userIds) {
		Map<String, List<String>> groups = new LinkedHashMap<>();
		for (MessageUser user : DingdingCommonUtil.getOpenIds(userIds, TYPE)) {
			groups.computeIfAbsent(user.getEid(), eid -> new ArrayList<>()).add(user.getOpenId());
		}
		return groups;
	}
}
