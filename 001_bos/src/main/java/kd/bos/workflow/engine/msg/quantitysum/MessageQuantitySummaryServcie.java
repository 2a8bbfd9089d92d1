package kd.bos.workflow.engine.msg.quantitysum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.message.channel.cache.MsgServiceCache;
import kd.bos.workflow.engine.impl.concurrent.ConcurrentBizType;
import kd.bos.workflow.engine.impl.concurrent.ConcurrentDataService;

/**
 * The per-user message count summary (entity wf_msg_quantitysum: user, message type, total and unread
 * count). Changes are gathered as concurrent data and folded in by the quantity summary plug-in; a
 * correction recomputes a user's counts from the receiver rows (wf_msg_receiver of wf_msg_message),
 * leaving out deleted ones. The type is the message type's number (a stored message holds its id).
 */
public class MessageQuantitySummaryServcie {

	/** Gathers the changes as one piece of concurrent data. */
	public void gatherDiffData(List<QuantitySummaryInfo> infos) {
		ConcurrentDataService.create().gatherConcurrentData(SerializationUtils.toJsonString(infos),
				ConcurrentBizType.MESSAGEQUANTITYSUMMARY, null);
	}

	/** Adds the changes to the stored counts; a user with no row for the type gets one. */
	public void addQuantitySummary(List<QuantitySummaryInfo> infos) {
		for (QuantitySummaryInfo info : infos) {
			if (DB.update("update t_wf_msg_quantitysum set ftotal = ftotal + ?, funread = funread + ? where fuserid = ? and ftype = ?",
					info.getTotal(), info.getUnread(), info.getUserId(), info.getType()) == 0) {
				insert(info.getUserId(), info.getType(), info.getTotal(), info.getUnread());
			}
		}
	}

	/** The users' counts changed: their cached counts are dropped, to be read anew. */
	public void updateQuantitySummary(List<QuantitySummaryInfo> infos) {
		for (QuantitySummaryInfo info : infos) {
			MsgServiceCache.put("quantitysum." + info.getUserId(), null);
		}
	}

	public void correctQuantitySummaryFromBizData(List<Long> userIds) {
		for (Long userId : userIds) {
			DB.update("delete from t_wf_msg_quantitysum where fuserid = ?", userId);
			for (Map<String, Object> row : DB.query("select t.fnumber type, count(*) total,"
					+ " sum(case when r.freadstate = 'unread' then 1 else 0 end) unread from t_wf_msgreceiver r"
					+ " join t_wf_message m on r.fmessageid = m.fid left join t_msg_type t on t.fid = m.ftype"
					+ " where r.freceiverid = ? and r.freadstate <> 'delete' group by t.fnumber", userId)) {
				insert(userId, (String) row.get("type"), ((Number) row.get("total")).intValue(),
						((Number) row.get("unread")).intValue());
			}
		}
	}

	/** Corrects every user who received a message. */
	public void correctAllQuantitySummaryFromBizData(boolean all) {
		List<Long> userIds = new ArrayList<>();
		for (Map<String, Object> row : DB.query("select distinct freceiverid from t_wf_msgreceiver")) {
			userIds.add(((Number) row.get("freceiverid")).longValue());
		}
		correctQuantitySummaryFromBizData(userIds);
	}

	private static void insert(Long userId, String type, int total, int unread) {
		DB.update("insert into t_wf_msg_quantitysum (fid, fuserid, ftype, ftotal, funread) values (?, ?, ?, ?, ?)",
				DB.genGlobalLongId(), userId, type, total, unread);
	}
}
