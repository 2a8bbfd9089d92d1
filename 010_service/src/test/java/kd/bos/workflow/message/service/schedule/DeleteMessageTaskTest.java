/*
 * Runs DeleteMessageTask against two saved messages, 501 backdated 40 days with a failed-send row
 * and 502 left new, then checks which rows move to the history tables and how each user's count
 * pair changes. counts(user) returns "none" for a user with no count row.
 */
package kd.bos.workflow.message.service.schedule;

import static kd.bos.workflow.message.service.MessageTestSupport.counts;
import static kd.bos.workflow.message.service.MessageTestSupport.message;
import static kd.bos.workflow.message.service.MessageTestSupport.rows;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.workflow.message.service.MessageTestSupport;
import kd.bos.workflow.message.service.util.MessageOperateUtils;

public class DeleteMessageTaskTest {

	@Before
	public void setUp() {
		MessageTestSupport.reset();
		MessageOperateUtils.saveMessage(message(501, "mcenter", 11L, 12L));
		MessageOperateUtils.saveMessage(message(502, "mcenter", 11L));
		// Only 501 is made old enough to pass the retention set in the first test; 502 keeps its
		// current date and must stay.
		DB.update("update t_wf_message set fcreatedate = dateadd('DAY', -40, current_timestamp) where fid = 501");
		// A failed-send record for 501 lets the test check that it moves with the message and gets
		// delete reason 1.
		DB.update("insert into t_wf_msg_failmessage (fid, fmessageid, fchannel, fcreatedate) values (1, 501, 'sms', current_timestamp)");
	}

	private static int count(String table) {
		return rows("select fid from " + table).size();
	}

	@Test
	public void messagesOlderThanTheRetentionMoveToHistory() {
		// User 12 deletes 501 first, so that receiver row is already in history; the task then
		// moves user 11's row, which gives the two history receivers asserted below.
		MessageOperateUtils.deleteMessageData(new ArrayList<>(Arrays.asList(501L)), 12L);
		DB.update("insert into t_msg_sysparam values ('msgsavedate', '1')");
		new DeleteMessageTask().execute(RequestContext.get(), new HashMap<>());
		assertEquals(502L, rows("select fid from t_wf_message").get(0).get("fid"));
		assertEquals(1, count("t_wf_message"));
		assertEquals(1, count("t_wf_msgreceiver"));
		assertEquals(501L, rows("select fid from t_wf_himessage").get(0).get("fid"));
		assertEquals(2, count("t_wf_hireceiver"));
		assertEquals("1", rows("select fdeletereason from t_wf_msg_hifailmessage").get(0).get("fdeletereason"));
		assertEquals(0, count("t_wf_msg_failmessage"));
		assertEquals("1/1", counts(11));
		assertEquals("0/0", counts(12));
	}

	@Test
	public void noRetentionDeletesNothing() {
		// Runs once with no msgsavedate row and once with '0'; both runs leave every table as set
		// up.
		new DeleteMessageTask().execute(RequestContext.get(), new HashMap<>());
		DB.update("insert into t_msg_sysparam values ('msgsavedate', '0')");
		new DeleteMessageTask().execute(RequestContext.get(), new HashMap<>());
		assertEquals(2, count("t_wf_message"));
		assertEquals(0, count("t_wf_himessage"));
		assertEquals("2/2", counts(11));
	}
}
