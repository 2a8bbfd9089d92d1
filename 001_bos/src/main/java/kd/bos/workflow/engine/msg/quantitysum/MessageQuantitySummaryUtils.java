package kd.bos.workflow.engine.msg.quantitysum;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.engine.msg.MessageServiceUtil;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/** Builds the count changes of message events and hands them to the summary. */
public class MessageQuantitySummaryUtils {

	/** A new message: each receiver has one more message of its type, unread. */
	public static List<QuantitySummaryInfo> updateMessageQuantitySummary(MessageInfo message, List<Long> userIds) {
		List<QuantitySummaryInfo> infos = new ArrayList<>();
		for (Long userId : userIds) {
			QuantitySummaryInfo info = new QuantitySummaryInfo();
			info.setUserId(userId);
			info.setType(message.getType());
			info.setTotal(1);
			info.setUnread(1);
			infos.add(info);
		}
		if (!infos.isEmpty()) {
			MessageQuantitySummaryServcie service = MessageServiceUtil.getMessageQuantitySummaryService();
			service.gatherDiffData(infos);
		}
		return infos;
	}
}
