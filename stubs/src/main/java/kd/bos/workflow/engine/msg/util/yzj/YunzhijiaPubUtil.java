package kd.bos.workflow.engine.msg.util.yzj;

import java.util.List;

import kd.bos.host.Outbox;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/** Stand-in for the Yunzhijia public-account gateway: records each message in the outbox. */
public class YunzhijiaPubUtil {

	public static void sendMessage(String eid, List<String> openIds, MessageInfo message, String channel) {
		Outbox.record(channel, "message eid " + eid, openIds, message.getTitle(), message.getContent());
	}
}
