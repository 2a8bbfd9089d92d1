package kd.bos.workflow.engine.msg.quantitysum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.workflow.engine.msg.MessageServiceUtil;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/** Builds the count changes of message events and hands them to the summary. */
public class MessageQuantitySummaryUtils {
	private static final String UNREAD = "unread";
	private static final String DELETE = "delete";
	private static final String DELETEMESSAGE = "deleteMessge";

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

	/**
	 * Receivers' rows (messageid, receiverid, readstate) change: op "setReadState" to the state, whose
	 * changes are returned for the caller to hand on; op "deleteMessge" (so spelled by the callers) they
	 * are deleted, whose changes are handed to the summary here. messages (id, type) may be null.
	 */
	public static List<QuantitySummaryInfo> updateMessageQuantitySummary(DynamicObject[] receivers, DynamicObject[] messages,
			String state, String op) {
		Map<Long, String> types = new HashMap<>();
		for (DynamicObject message : messages == null ? new DynamicObject[0] : messages) {
			types.put(message.getLong("id"), typeNumber(message.get("type")));
		}
		List<QuantitySummaryInfo> infos = new ArrayList<>();
		for (DynamicObject receiver : receivers == null ? new DynamicObject[0] : receivers) {
			String old = receiver.getString("readstate");
			if (old == null || DELETE.equals(old) || old.equals(state)) {
				continue;
			}
			boolean delete = DELETEMESSAGE.equals(op) || DELETE.equals(state);
			QuantitySummaryInfo info = new QuantitySummaryInfo();
			info.setUserId(receiver.getLong("receiverid"));
			info.setType(types.computeIfAbsent(receiver.getLong("messageid"), MessageQuantitySummaryUtils::typeOfMessage));
			info.setTotal(delete ? -1 : 0);
			info.setUnread(UNREAD.equals(old) ? -1 : delete ? 0 : 1);
			infos.add(info);
		}
		if (DELETEMESSAGE.equals(op) && !infos.isEmpty()) {
			MessageQuantitySummaryServcie service = MessageServiceUtil.getMessageQuantitySummaryService();
			service.gatherDiffData(infos);
		}
		return infos;
	}

	private static String typeOfMessage(Long messageId) {
		List<Map<String, Object>> rows = DB.query("select ftype from t_wf_message where fid = ?", messageId);
		return rows.isEmpty() ? null : typeNumber(rows.get(0).get("ftype"));
	}

	/** The message type's number, of its id as a stored message holds it. */
	private static String typeNumber(Object typeId) {
		List<Map<String, Object>> rows = DB.query("select fnumber from t_msg_type where fid = ?", typeId);
		return rows.isEmpty() ? null : (String) rows.get(0).get("fnumber");
	}
}
