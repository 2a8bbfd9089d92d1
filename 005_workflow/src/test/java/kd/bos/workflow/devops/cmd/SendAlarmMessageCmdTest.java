/*
 * Tests alarm sending for the syserror scene. Before each test the database is reset to one
 * enabled rule (7001, two sends at most, zero interval). The first send creates an unfinish log,
 * and later sends reuse that log until the rule's count is reached, which completes it. Other
 * tests route one alarm over three channels and show that a blank scene or a disabled rule leaves
 * no log.
 */
package kd.bos.workflow.devops.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.workflow.devops.service.WFDevopsService;
import kd.bos.workflow.devops.util.DevopsUtils;

public class SendAlarmMessageCmdTest {
	private final WFDevopsService service = DevopsUtils.getWorkflowDevopsService();
	/**
	 * A nested map of error code to value. The tests expect the alarm title to be built from this
	 * entry.
	 */
	private final Map<String, Object> params = Collections.singletonMap("errocde",
			Collections.singletonMap("bos.wf.mq.mqslow", 125000L));

	@Before
	public void setUp() {
		DB.update("delete from t_wf_alarmrule");
		DB.update("delete from t_wf_alarmmsgsendlog");
		// Receiver ids end with a comma and names are comma-joined. ftimes 2 caps the sends of one
		// alarm, and finterval 0 lets the repeated calls below send again straight away.
		DB.update("insert into t_wf_alarmrule (fid, falarmscene, fchannel, freceiver_real, freceivername, ftimes, finterval, fenable)"
				+ " values (7001, 'syserror', 'email', '12,34,', 'Li,Wang', 2, 0, true)");
	}

	private static List<Map<String, Object>> logs() {
		return DB.query("select * from t_wf_alarmmsgsendlog order by fid");
	}

	@Test
	public void sendsThenResendsUntilTheRuleTimes() {
		service.sendAlarmMessage("syserror", 8001L, params);
		Map<String, Object> log = logs().get(0);
		assertEquals(1, log.get("ftimes"));
		assertEquals("unfinish", log.get("fstate"));
		assertEquals(7001L, log.get("falarmruleid"));
		assertEquals("检测消息2分钟未处理，可能mq缓慢或者调度异常（规则：1~10分钟）", log.get("ftitle"));
		// The second call reaches the cap of 2. The third finds the log complete and adds nothing,
		// so the single row stays at 2 times.
		service.sendAlarmMessage("syserror", 8001L, params);
		service.sendAlarmMessage("syserror", 8001L, params);
		assertEquals(1, logs().size());
		log = logs().get(0);
		assertEquals(2, log.get("ftimes"));
		assertEquals("complete", log.get("fstate"));
		assertTrue(log.get("fcontent").toString().endsWith("请联系运维人员分析处理。已达到最大报警次数，不再发送重复的报警信息，请尽快修复。"));
		// Each send adds one message id to the comma-joined list, so two sends give two ids.
		assertEquals(2, log.get("fmessageids").toString().split(",").length);
	}

	@Test
	public void alarmGoesOutThroughEachChannelsHandler() {
		DB.update("delete from t_msg_channel");
		DB.update("delete from t_wf_msg_failmessage");
		DB.update("delete from t_msg_outbox");
		DB.update("merge into t_bos_user (fid, fname, femail) values (12, 'Li', 'li@example.com')");
		// Email and sms are enabled and dingding is disabled. The rule below is then pointed at
		// all three.
		DB.update("insert into t_msg_channel (fid, fnumber, fenable, fserviceclass) values"
				+ " (1, 'email', true, 'kd.bos.workflow.engine.msg.handler.EmailServiceHandler'),"
				+ " (2, 'sms', true, 'kd.bos.workflow.engine.msg.handler.SMSServiceHandler'),"
				+ " (3, 'dingding', false, 'kd.bos.workflow.engine.msg.handler.DingdingServiceHandler')");
		DB.update("update t_wf_alarmrule set fchannel = 'email,sms,dingding'");
		service.sendAlarmMessage("syserror", 8001L, params);
		List<Map<String, Object>> sent = DB.query("select fchannel, freceiver from t_msg_outbox");
		// Only the email handler delivers, to the address stored for user 12. The sms and dingding
		// attempts land in the fail-message table, which is read sorted by channel.
		assertEquals(1, sent.size());
		assertEquals("[li@example.com]", sent.get(0).get("freceiver"));
		List<Map<String, Object>> failed = DB.query("select fchannel, ffailreason from t_wf_msg_failmessage order by fchannel");
		assertEquals(2, failed.size());
		// dingding fails for being disabled. sms fails with the product-licence message of its
		// handler.
		assertEquals("dingding channel is not able", failed.get(0).get("ffailreason"));
		assertTrue(failed.get(1).get("ffailreason").toString().contains("客户没有购买短信服务的产品许可"));
	}

	@Test
	public void blankSceneOrSceneWithoutEnabledRuleSendsNothing() {
		// A whitespace-only scene sends nothing. Disabling the only rule then stops the real scene
		// too, so no log is written at all.
		service.sendAlarmMessage(" ", 8001L, params);
		DB.update("update t_wf_alarmrule set fenable = false");
		service.sendAlarmMessage("syserror", 8001L, params);
		assertTrue(logs().isEmpty());
	}
}
