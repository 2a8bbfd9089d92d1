package kd.bos.workflow.engine.msg.util.dingding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.host.Outbox;
import kd.bos.message.api.DingdingTodoInfo;
import kd.bos.message.channel.cache.MsgServiceCache;
import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.info.ToDoInfo;
import kd.bos.workflow.engine.msg.model.yzj.MessageUser;

/**
 * Stand-in for the DingTalk side of the engine: open ids are rows of t_msg_useropenid (type 2), the
 * DingTalk to-dos sent per workflow task rows of t_wf_dingtodo (state create, done or closed), the
 * approval templates per entity rows of t_wf_dingtpl. The channel's config must name its DingTalk
 * app ("agentid").
 */
public class DingdingCommonUtil {

	/** The open to-dos sent for the task: their DingTalk task and process instance ids. */
	public static JSONArray getdingTodoInfo(ToDoInfo todo) {
		JSONArray tasks = new JSONArray();
		for (Map<String, Object> row : DB.query("select fdingtaskid, fdingprocinstid from t_wf_dingtodo where ftaskid = ?"
				+ " and fstate = 'create' order by fid", todo.getTaskId())) {
			JSONObject task = new JSONObject();
			task.put("taskid", row.get("fdingtaskid"));
			task.put("processinstanceid", row.get("fdingprocinstid"));
			tasks.add(task);
		}
		return tasks;
	}

	public static List<MessageUser> getOpenIds(List<Long> userIds, int type) {
		List<MessageUser> users = new ArrayList<>();
		for (Long userId : userIds == null ? Collections.<Long>emptyList() : userIds) {
			for (Map<String, Object> row : DB.query("select fopenid, feid from t_msg_useropenid where ftype = ? and fuserid = ?",
					type, userId)) {
				MessageUser user = new MessageUser();
				user.setUserId(userId);
				user.setOpenId((String) row.get("fopenid"));
				user.setEid((String) row.get("feid"));
				users.add(user);
			}
		}
		return users;
	}

	/** The entity's approval template; null when the channel names no DingTalk app. */
	public static JSONObject getDingTpl(String entityNumber, String entityName) {
		MsgChannelInfo channel = MsgServiceCache.getMsgChannel("dingding");
		String config = channel == null ? null : channel.getConfig();
		if (StringUtils.isBlank(config) || StringUtils.isBlank(JSON.parseObject(config).getString("agentid"))) {
			return null;
		}
		JSONObject tpl = new JSONObject();
		List<Map<String, Object>> rows = DB.query("select ftplid, ftplname, ftpldescription from t_wf_dingtpl where fentitynumber = ?",
				entityNumber);
		tpl.put("ishastpl", !rows.isEmpty());
		if (!rows.isEmpty()) {
			tpl.put("tplid", rows.get(0).get("ftplid"));
			tpl.put("tplname", rows.get(0).get("ftplname"));
			tpl.put("tpldescription", rows.get(0).get("ftpldescription"));
		}
		return tpl;
	}

	public static String wrapContent(String lang, String text) {
		return text;
	}

	public static String getDingProcessInstance(Long processInstanceId) {
		List<Map<String, Object>> rows = DB.query("select fdingprocinstid from t_wf_dingtodo where fprocinstid = ? order by fid",
				processInstanceId);
		return rows.isEmpty() ? null : (String) rows.get(0).get("fdingprocinstid");
	}

	public static void saveDingTpl(MessageContext ctx, DingdingTodoInfo info, Map<String, Object> result) {
		if (result != null && result.get("tplprocesscode") != null) {
			DB.update("insert into t_wf_dingtpl (fentitynumber, ftplid, ftplname, ftpldescription) values (?, ?, ?, ?)",
					ctx.getEntityNumber(), result.get("tplprocesscode"), info.getTplName(), info.getTplDescription());
		}
	}

	public static void saveDingTodo(Long processInstanceId, Long taskId, Long userId, DingdingTodoInfo info,
			Map<String, Object> result) {
		DB.update("insert into t_wf_dingtodo (fid, fprocinstid, ftaskid, fuserid, fdingtaskid, fdingprocinstid, fstate)"
				+ " values (?, ?, ?, ?, ?, ?, 'create')", DB.genGlobalLongId(), processInstanceId, taskId, userId,
				result == null ? null : result.get("taskid"), result == null ? null : result.get("processinstanceid"));
	}

	public static void updateDingTodo(List<String> dingTaskIds) {
		for (String dingTaskId : dingTaskIds) {
			DB.update("update t_wf_dingtodo set fstate = 'done' where fdingtaskid = ?", Long.valueOf(dingTaskId));
		}
	}

	public static void updateProcessInstanceState(MessageContext ctx, Long processInstanceId) {
		DB.update("update t_wf_dingtodo set fstate = 'closed' where fprocinstid = ?", processInstanceId);
		Outbox.record("dingding", "process instance closed", getDingProcessInstance(processInstanceId), null, null);
	}
}
