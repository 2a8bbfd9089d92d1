package kd.bos.servicehelper.message;

import java.util.HashMap;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.host.Outbox;
import kd.bos.message.api.DingdingMessageInfo;
import kd.bos.message.api.DingdingTodoInfo;
import kd.bos.message.api.DingdingTodoOperateType;

/**
 * Stand-in for the DingTalk gateway of the message service: records each request in the outbox. A
 * created to-do gets a DingTalk task id (and a process instance id and template code when it had
 * none); code "0" is success.
 */
public class MessageServiceHelper {

	public static Map<String, Object> dingdingTodo(DingdingTodoInfo info) {
		Map<String, Object> result = new HashMap<>();
		if (DingdingTodoOperateType.CREATE.getNumber().equals(info.getTodoType())) {
			result.put("taskid", DB.genGlobalLongId());
			result.put("processinstanceid", info.getProcessInstanceId() != null ? info.getProcessInstanceId()
					: "ding-" + DB.genGlobalLongId());
			result.put("tplprocesscode", info.getTplProcessCode() != null ? info.getTplProcessCode() : "tpl-" + DB.genGlobalLongId());
		}
		Outbox.record("dingding", "todo " + info.getTodoType(), info.getUserId() != null ? info.getUserId() : info.getTaskId(),
				info.getTitle(), info.getContent());
		result.put("code", "0");
		return result;
	}

	public static Map<String, Object> dingdingMessage(DingdingMessageInfo info) {
		Map<String, Object> result = new HashMap<>();
		Outbox.record("dingding", info.isLinkMsg() ? "link message" : "message", info.getUserIds(), info.getTitle(),
				info.getContent() + (info.isLinkMsg() ? " " + info.getMsgUrl() : ""));
		result.put("result", true);
		return result;
	}
}
