package kd.bos.workflow.engine.msg.util.yzj;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.info.ToDoInfo;

/**
 * Stand-in for the engine's to-do helpers: a to-do or message is split into one copy per recipient
 * language (each copy keeps the url, content and parameters); Yunzhijia to-do states are rows of
 * t_wf_yzjtodo.
 */
public class YunzhijiaToDoUtil {

	public static List<ToDoInfo> rebuildToDoInfo(ToDoInfo todo) {
		List<ToDoInfo> copies = new ArrayList<>();
		for (List<Long> userIds : byLanguage(todo.getUserIds()).values()) {
			ToDoInfo copy = todo.copy();
			copy.setUserIds(userIds);
			copies.add(copy);
		}
		return copies;
	}

	public static List<MessageInfo> rebuildMessage(MessageInfo message) {
		List<MessageInfo> copies = new ArrayList<>();
		for (List<Long> userIds : byLanguage(message.getUserIds()).values()) {
			MessageInfo copy = message.copy();
			copy.setUserIds(userIds);
			copies.add(copy);
		}
		return copies;
	}

	public static void deleteYzjTodoStateByProcessInstanceId(Long processInstanceId) {
		DB.update("delete from t_wf_yzjtodo where fprocinstid = ?", processInstanceId);
	}

	private static Map<String, List<Long>> byLanguage(List<Long> userIds) {
		Map<String, List<Long>> groups = new LinkedHashMap<>();
		if (userIds == null || userIds.isEmpty()) {
			groups.put("", new ArrayList<>());
		} else {
			for (Long userId : userIds) {
				groups.computeIfAbsent(WfMultiLangUtils.getUserDefaultLang(userId), lang -> new ArrayList<>()).add(userId);
			}
		}
		return groups;
	}
}
