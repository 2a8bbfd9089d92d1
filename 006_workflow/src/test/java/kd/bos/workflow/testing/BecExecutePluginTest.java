/*
 * Tests the plug-in that turns a dispatched event-center event into workflow messages. setUp
 * empties and seeds users, a test bill, two events, a service that runs a plug-in, and two
 * subscriptions that point that service at BecExecutePlugin. messages publishes a job to the job
 * queue and reads back each resulting message with its zh_CN title and content and its receiver.
 * The last test calls the plug-in's receiver and link methods directly, without the queue.
 */
package kd.bos.workflow.testing;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.JsonEvent;
import kd.bos.db.DB;
import kd.bos.mq.MQFactory;

public class BecExecutePluginTest {

	@Before
	public void setUp() {
		// Every table the tests read or seed is emptied first, so rows from an earlier test cannot
		// change the message counts or receivers.
		for (String table : new String[] { "t_bos_user", "t_bec_testbill", "t_evt_event", "t_evt_event_l", "t_evt_service",
				"t_evt_subscription", "t_evt_job", "t_wf_message", "t_wf_message_l", "t_wf_msgreceiver" }) {
			DB.update("delete from " + table);
		}
		// User 1003 has a null phone. The bill below has 1003 as creator and 1001 as modifier, and
		// the first test expects both of them as receivers.
		DB.update("insert into t_bos_user (fid, fphone) values (1001, '13900000001'), (1002, '13900000002'), (1003, null)");
		DB.update("insert into t_bec_testbill (fid, fbillno, fcreator, fmodifier) values (101, 'BT-001', 1003, 1001)");
		// Event 23 is a plain event and event 24 belongs to the test bill. Only event 24 has a
		// zh_CN name, and that name ends up in the first test's message content.
		DB.update("insert into t_evt_event (fid, fnumber, fstatus) values (23, 'leave.test', '1'), (24, 'bec_testbill.audit', '1')");
		DB.update("insert into t_evt_event_l (fid, flocaleid, fname) values (24, 'zh_CN', '测试单审核')");
		DB.update("insert into t_evt_service (fid, fnumber, fimplementation, fstatus) values"
				+ " (54, 'runPlugin', 'kd.bos.bec.engine.servicehanler.ExecutePluginJobHandler', '1')");
		// Subscriptions 67 and 68 tie events 23 and 24 to service 54. The config of each names the
		// plug-in class to run.
		DB.update("insert into t_evt_subscription (fid, fnumber, fevent, feventnumber, fservice, fserviceconfig, fstatus) values"
				+ " (67, 'a', 23, 'leave.test', 54, '{\"plugin\":\"kd.bos.workflow.testing.BecExecutePlugin\"}', '1'),"
				+ " (68, 'b', 24, 'bec_testbill.audit', 54, '{\"plugin\":\"kd.bos.workflow.testing.BecExecutePlugin\"}', '1')");
	}

	/**
	 * The query runs straight after publish, so the messages must already be written when publish
	 * returns. Rows are ordered by receiver id, so index 0 holds the lowest id.
	 */
	private static List<Map<String, Object>> messages(String job) {
		MQFactory.get().createSimplePublisher("workflow", "kd.bos.bec.engine.job_queue").publish(JSON.parseObject(job));
		return DB.query("select l.ftitle, l.fcontent, r.freceiverid from t_wf_message m join t_wf_message_l l on l.fid = m.fid"
				+ " and l.flocaleid = 'zh_CN' join t_wf_msgreceiver r on r.fmessageid = m.fid order by r.freceiverid");
	}

	@Test
	public void anEntityEventMessagesTheBillsCreatorAndModifierWithTheEventsName() {
		List<Map<String, Object>> messages = messages("{'jobHandlerType':'async-event-dispatch','entityNumber':'bec_testbill',"
				+ "'businessKey':'101','jobHandlerConfiguration':{'eventNumber':'bec_testbill.audit','eventType':'entity',"
				+ "'json':'{\"entityNumber\":\"bec_testbill\",\"businesskeys\":[\"101\"]}'}}");
		assertEquals(2, messages.size());
		// Modifier 1001 sorts before creator 1003.
		assertEquals(1001L, messages.get(0).get("freceiverid"));
		assertEquals(1003L, messages.get(1).get("freceiverid"));
		assertEquals("事件中心插件测试", messages.get(0).get("ftitle"));
		assertEquals("EntityNumber:bec_testbill<br />BillNo:BT-001<br />Businesskey:101<br />测试单审核事件，执行插件成功。",
				messages.get(0).get("fcontent"));
	}

	@Test
	public void anotherEventMessagesTheTwoTestUsers() {
		// This event has no entity number and an empty JSON array. The content begins with the
		// event number where an entity event would show its entity number.
		List<Map<String, Object>> messages = messages("{'jobHandlerType':'async-event-dispatch','jobHandlerConfiguration':"
				+ "{'eventNumber':'leave.test','json':'[]'}}");
		// With no bill behind the event, the receivers are users 1001 and 1002 from setUp.
		assertEquals(Arrays.asList(1001L, 1002L), Arrays.asList(messages.get(0).get("freceiverid"), messages.get(1).get("freceiverid")));
		assertEquals("EntityNumber:leave.test事件，执行插件成功。", messages.get(0).get("fcontent"));
	}

	@Test
	public void receiversAndLinkOfEntityAndJsonEvents() {
		BecExecutePlugin plugin = new BecExecutePlugin();
		EntityEvent entity = new EntityEvent();
		entity.setEntityNumber("bec_testbill");
		entity.setBusinesskeys(Arrays.asList("101", "102"));
		List<Long> both = Arrays.asList(1001L, 1002L);
		Map<String, List<Long>> expected = new HashMap<>();
		expected.put("101", both);
		expected.put("102", both);
		// For the same event, calcUserIds gives only 1001, while calculateUserIds maps each
		// business key to 1001 and 1002.
		assertEquals(Arrays.asList(1001L), plugin.calcUserIds(entity));
		assertEquals(expected, plugin.calculateUserIds(entity));
		JsonEvent json = new JsonEvent();
		// A comma-separated businesskey "101,102" in a JSON source gives the same per-key map as
		// the entity event with two keys.
		json.setSource("[{\"businesskey\":\"101,102\"}]");
		assertEquals(expected, plugin.calculateUserIds(json));
		// An object without a businesskey is keyed by the literal "businesskey".
		json.setSource("[{}]");
		assertEquals(Collections.singletonMap("businesskey", both), plugin.calculateUserIds(json));
		// An empty source gives null, not an empty map.
		json.setSource("");
		assertEquals(null, plugin.calculateUserIds(json));
		// The link uses the first business key, 101, and the form id with "_mob" appended for
		// mobile.
		assertEquals("http://localhost:8080/ierp/index.html?formId=bec_testbill&pkId=101&mobFormId=bec_testbill_mob",
				plugin.buildUrl(entity));
	}
}
