/*
 * Publishes each kind of business message through MessageBussinessPublishUtil and checks both its
 * effect on the tables and how the queue answered, read from the printed ack or discard line. One
 * test walks through save, count correction, read time, deal, cache update and receiver move; the
 * other covers an unknown type and a malformed read.
 */
package kd.bos.workflow.message.service.impl;

import static kd.bos.workflow.message.service.MessageTestSupport.counts;
import static kd.bos.workflow.message.service.MessageTestSupport.message;
import static kd.bos.workflow.message.service.MessageTestSupport.printed;
import static kd.bos.workflow.message.service.MessageTestSupport.rows;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.message.utils.personalSetting.MessageBussinessInfo;
import kd.bos.message.utils.personalSetting.MessageBussinessInfo.Type;
import kd.bos.message.utils.personalSetting.MessageBussinessPublishUtil;
import kd.bos.workflow.message.service.MessageTestSupport;

public class MessageBussinessConsumerTest {
	/**
	 * One answer per consume call, in call order.
	 */
	private final List<String> answers = new ArrayList<>();

	@Before
	public void setUp() {
		MessageTestSupport.reset();
	}

	private void consume(String type, Object data) {
		MessageBussinessInfo info = new MessageBussinessInfo();
		info.setType(type);
		info.setData(data);
		// Takes the first mq ack or mq discard in the printed output; none is recorded when
		// neither appears.
		Matcher answer = Pattern.compile("mq (ack|discard) ")
				.matcher(printed(() -> MessageBussinessPublishUtil.publishBizMessage(info)));
		answers.add(answer.find() ? answer.group(1) : "none");
	}

	@Test
	public void eachTypeDoesItsWorkAndIsAcked() {
		// Saving message 501 for users 11 and 12 gives one receiver row each.
		consume(Type.ASYNCSAVEMESSAGE.getNumber(), message(501, "mcenter", 11L, 12L));
		assertEquals(2, rows("select fid from t_wf_msgreceiver where fmessageid = 501").size());
		DB.update("update t_wf_msg_quantitysum set funread = 7");
		// Unread is set to a wrong 7, and correcting all summaries recomputes it: user 11 has just
		// message 501, unread, so 1/1.
		consume(Type.CORRECTAllQUANTITYSUMMARY.getNumber(), null);
		assertEquals("1/1", counts(11));

		DB.update("delete from t_wf_participant");
		DB.update("insert into t_wf_participant (fid, ftaskid, fuserid) values (1, 61, 12)");
		// The current user matches the participant of task 61, so recording the read time stamps
		// that row and marks user 12's receiver row read.
		RequestContext.get().setUserId("12");
		Map<String, Object> read = new HashMap<>();
		read.put("taskId", 61L);
		read.put("msgId", "501");
		read.put("apptype", "mobile");
		consume(Type.RECORDREADTIME.getNumber(), read);
		assertEquals(true, rows("select freadtime is not null r from t_wf_participant").get(0).get("r"));
		assertEquals("read", rows("select freadstate from t_wf_msgreceiver where freceiverid = 12").get(0).get("freadstate"));

		Map<String, Object> deal = new HashMap<>();
		deal.put("userId", 12L);
		deal.put("messageIds", Arrays.asList(501L));
		// Deal and cache update are checked only by their acks.
		consume(Type.DEALMESSAGE.getNumber(), deal);
		consume(Type.UPDATEPERSONALSETTINGDATAIDSCACHE.getNumber(), Collections.singletonMap(12L, new ArrayList<>()));

		DB.update("insert into t_wf_himessage (fid, ftype, ftoall) values (501, 21, true)");
		// With a history message row for 501, the move takes both receiver rows into history,
		// leaving none current, and user 12's counts drop to 0/0.
		consume(Type.ASYNCMOVERECEIVERWHENDELETEMSG.getNumber(), new ArrayList<>(Arrays.asList(501L)));
		assertEquals(0, rows("select fid from t_wf_msgreceiver").size());
		assertEquals(2, rows("select fid from t_wf_hireceiver").size());
		assertEquals("0/0", counts(12));
		// Six consume calls, all acked.
		assertEquals(Collections.nCopies(6, "ack"), answers);
	}

	@Test
	public void unknownTypeIsAckedAndBadReadMessageIdDiscarded() {
		// An unknown type is acked, not discarded.
		consume("ARCHIVE", null);
		Map<String, Object> read = new HashMap<>();
		read.put("msgId", "abc");
		read.put("apptype", "mobile");
		// A msgId that is not a number gets the read record discarded.
		consume(Type.RECORDREADTIME.getNumber(), read);
		assertEquals(Arrays.asList("ack", "discard"), answers);
	}
}
