/*
 * Publishes messages to the workflow send queue and checks how each channel is handled, through
 * the fail-message record, receiver rows and outbox. setUp adds an enabled email channel with
 * logging on and a disabled dingding channel; an mcenter message only gets receiver rows and
 * leaves no record.
 */
package kd.bos.workflow.message.service.impl;

import static kd.bos.workflow.message.service.MessageTestSupport.message;
import static kd.bos.workflow.message.service.MessageTestSupport.rows;
import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.mq.MQFactory;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.message.service.MessageTestSupport;

public class MessageCenterConsumerTest {

	@Before
	public void setUp() {
		MessageTestSupport.reset();
		DB.update("insert into t_msg_channel (fid, fnumber, fenable, fserviceclass, flogenable) values"
				+ " (1, 'email', true, 'kd.bos.workflow.engine.msg.handler.EmailServiceHandler.java', true),"
				+ " (2, 'dingding', false, 'kd.bos.workflow.engine.msg.handler.DingdingServiceHandler', false)");
	}

	/**
	 * Publishes, then reads the record once background work has ended; null when the message left
	 * no record.
	 */
	private static Map<String, Object> send(MessageInfo message) {
		MQFactory.get().createSimplePublisher("wf", "kd.bos.workflow.message.send_queue").publish(message);
		List<Map<String, Object>> rows = rows("select fstate, ffailreason, fmsgurl from t_wf_msg_failmessage where fmessageid = ?",
				message.getId());
		return rows.isEmpty() ? null : rows.get(0);
	}

	@Test
	public void messageGoesToItsChannelsHandler() {
		// mcenter leaves no record and stores a receiver row for user 12.
		assertEquals(null, send(message(501, "mcenter", 12L)));
		assertEquals(1, rows("select fid from t_wf_msgreceiver where fmessageid = 501 and freceiverid = 12").size());
		MessageInfo mail = message(502, "email", 12L);
		mail.setContentUrl("http://localhost:8080/ierp/index.html?formId=er_bill");
		mail.setMobContentUrl("http://localhost:8080/ierp/mobile.html?form=er_bill_mob");
		Map<String, Object> record = send(mail);
		assertEquals("success", record.get("fstate"));
		// The record keeps the PC link with msgId and apptype=email appended, not the mobile link,
		// and the outbox receiver is user 12's seeded address.
		assertEquals("http://localhost:8080/ierp/index.html?formId=er_bill&msgId=502&apptype=email", record.get("fmsgurl"));
		assertEquals("[wang@a.com]", rows("select freceiver from t_msg_outbox where fchannel = 'email'").get(0).get("freceiver"));
	}

	@Test
	public void unknownDisabledOrStoppedChannelIsRecordedAsFailed() {
		// A channel with no row and a disabled channel both fail with the channel name in the
		// reason.
		assertEquals("wechat channel is not able", send(message(501, "wechat", 12L)).get("ffailreason"));
		assertEquals("dingding channel is not able", send(message(502, "dingding", 12L)).get("ffailreason"));
		// An intervene row with false for er_bill stops sending even on an enabled channel: the
		// record says fail and nothing reaches the outbox.
		DB.update("insert into t_msg_intervene values ('er_bill', false)");
		Map<String, Object> stopped = send(message(503, "email", 12L));
		assertEquals("fail", stopped.get("fstate"));
		assertEquals("bizInterveneMsgSend, not send", stopped.get("ffailreason"));
		assertEquals(0, rows("select fid from t_msg_outbox").size());
	}
}
