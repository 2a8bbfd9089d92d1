/*
 * Checks that CorrectQuantitySummaryThread rebuilds one user's rows in t_wf_msg_quantitysum from
 * receiver rows grouped by message type, and leaves other users alone.
 */
package kd.bos.workflow.engine.msg.quantitysum;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.db.DB;

public class CorrectQuantitySummaryThreadTest {

	@Test
	public void aUsersSummaryIsRecomputedFromItsReceiverRows() {
		for (String table : new String[] { "t_wf_message", "t_wf_msgreceiver", "t_wf_msg_quantitysum", "t_msg_type" }) {
			DB.update("delete from " + table);
		}
		DB.update("insert into t_wf_msg_quantitysum values (1, 9, 'message', 40, 30), (2, 10, 'message', 4, 3)");
		DB.update("insert into t_msg_type (fid, fnumber) values (31, 'message'), (32, 'warning')");
		DB.update("insert into t_wf_message (fid, ftype) values (1, 31), (2, 32)");
		DB.update("insert into t_wf_msgreceiver (fid, fmessageid, freceiverid, freadstate) values (1, 1, 9, 'read'), (2, 2, 9, 'unread'),"
				+ " (3, 2, 9, 'delete'), (4, 1, 10, 'unread')");
		// User 9 reads message 1 (type message) and has unread and delete rows on message 2 (type
		// warning), giving message 1/0 and warning 1/1. The stale 40/30 goes, and the delete row
		// counts in neither figure. User 10 keeps 4/3 despite its own unread receiver row.
		new CorrectQuantitySummaryThread(9L).run();
		List<Map<String, Object>> rows = DB.query("select fuserid, ftype, ftotal, funread from t_wf_msg_quantitysum order by fuserid, ftype");
		assertEquals("[{fuserid=9, ftype=message, ftotal=1, funread=0}, {fuserid=9, ftype=warning, ftotal=1, funread=1},"
				+ " {fuserid=10, ftype=message, ftotal=4, funread=3}]", rows.toString());
	}
}
