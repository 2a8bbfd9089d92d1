/*
 * Tests the asynchronous event dispatch job. Each test publishes one dispatch job onto the job
 * queue and then reads t_evt_job and t_evt_log to see which service jobs were made. setUp seeds
 * two events, three services and five subscriptions. For bill.audit only s1 is both enabled and
 * has an expression that holds; for the message event only s5 remains after the sendMsg service is
 * left out.
 */
package kd.bos.bec.engine.servicehanler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.db.DB;
import kd.bos.mq.MQFactory;

public class EventDispatchJobHandlerTest {

	@Before
	public void setUp() {
		// The tables are emptied before each test, so job and log counts start at zero.
		for (String table : new String[] { "t_evt_event", "t_evt_service", "t_evt_subscription", "t_evt_job", "t_evt_log" }) {
			DB.update("delete from " + table);
		}
		DB.update("insert into t_evt_event (fid, fnumber, fstatus) values (21, 'bill.audit', '1'), (22, 'wf.AfterDeleteMessageEvent', '1')");
		DB.update("insert into t_evt_service (fid, fnumber, fimplementation, fstatus) values"
				+ " (51, 'runOp', 'kd.bos.bec.engine.servicehanler.ExecuteOperationJobHandler', '1'),"
				+ " (52, 'sendMsg', 'kd.bos.bec.engine.servicehanler.EventSendMsgJobHandler', '1'), (53, 'other', 'x.Other', '1')");
		// s2's expression amount > 100 fails for the amount 5 sent in the first test, and s3 has
		// status '0'. s1's operateparamsconf is what turns the passed qty into variable Qty.
		DB.update("insert into t_evt_subscription (fid, fnumber, fevent, feventnumber, fservice, fserviceconfig, fexpression, fstatus)"
				+ " values (61, 's1', 21, 'bill.audit', 51, '{\"operateparamsconf\":\"[1/Qty]\"}', '', '1'),"
				+ " (62, 's2', 21, 'bill.audit', 53, '', 'amount > 100', '1'), (63, 's3', 21, 'bill.audit', 53, '', null, '0'),"
				+ " (64, 's4', 22, 'wf.AfterDeleteMessageEvent', 52, '', null, '1'), (65, 's5', 22, 'wf.AfterDeleteMessageEvent', 53, '', null, '1')");
	}

	/**
	 * Puts the job on the queue that the dispatch handler reads, in region "workflow".
	 */
	private static void dispatch(String job) {
		MQFactory.get().createSimplePublisher("workflow", "kd.bos.bec.engine.job_queue").publish(JSON.parseObject(job));
	}

	/**
	 * Every job except the dispatch job itself, that is, the service jobs it created, in id order.
	 */
	private static List<Map<String, Object>> serviceJobs() {
		return DB.query("select * from t_evt_job where fjobhandlertype <> 'async-event-dispatch' order by fid");
	}

	@Test
	public void matchingSubscriptionsBecomeServiceJobsOfTheirImplementationsType() {
		dispatch("{'jobHandlerType':'async-event-dispatch','entityNumber':'bill','businessKey':'7','jobHandlerConfiguration':"
				+ "{'eventNumber':'bill.audit','eventType':'entity','json':'{\"entityNumber\":\"bill\",\"businesskeys\":[\"7\"],\"amount\":5}',"
				+ "'becEventOperationParams':{'qty':'3'}}}");
		List<Map<String, Object>> jobs = serviceJobs();
		assertEquals(1, jobs.size());
		Map<String, Object> job = jobs.get(0);
		assertEquals("event-execute-operation", job.get("fjobhandlertype"));
		// The service job stores the event id, service id and subscription id in the process
		// instance, process definition and execution columns.
		assertEquals(21L, job.get("fprocessinstanceid"));
		assertEquals(51L, job.get("fprocessdefinitionid"));
		assertEquals(61L, job.get("fexecutionid"));
		assertEquals("7", job.get("fbusinesskey"));
		// The qty of '3' reappears as variable Qty, written as an escaped JSON string inside the
		// job configuration.
		assertTrue(((String) job.get("fjobhandlerconfiguration")).contains("\"variables\":\"{\\\"Qty\\\":\\\"3\\\"}\""));
		Map<String, Object> dispatchJob = DB.query("select * from t_evt_job where fjobhandlertype = 'async-event-dispatch'").get(0);
		// Each service job points back to its dispatch job and carries the same bizkey.
		assertEquals(dispatchJob.get("fid"), job.get("fsrcjobid"));
		assertEquals(dispatchJob.get("fbizkey"), job.get("fbizkey"));
		Map<String, Object> log = DB.query("select * from t_evt_log").get(0);
		assertEquals("bill.audit", log.get("feventnumber"));
		assertEquals("bill", log.get("fentitynumber"));
	}

	@Test
	public void noSubscriptionOrAStormDispatchesNothingButTheLogIsSaved() {
		dispatch("{'jobHandlerType':'async-event-dispatch','jobHandlerConfiguration':{'eventNumber':'none','eventType':'entity','json':'{}'}}");
		assertEquals(1, DB.query("select * from t_evt_log where feventnumber = 'none'").size());
		// The bizkey line a,b already holds this job's bizKey b. The test expects this to be
		// refused as an event storm: no service job is made, a second log row is still written,
		// and the dispatch job records the storm message.
		dispatch("{'jobHandlerType':'async-event-dispatch','bizKey':'b','srcTraceId':'t','jobHandlerConfiguration':"
				+ "{'eventNumber':'bill.audit','eventType':'entity','json':'{}','eventBizkeyLine':'a,b'}}");
		assertEquals(0, serviceJobs().size());
		assertEquals(2, DB.query("select * from t_evt_log").size());
		String message = (String) DB.query("select fexceptionmessage from t_evt_job where fbizkey = 'b'").get(0).get("fexceptionmessage");
		assertTrue(message.contains("形成事件风暴"));
	}

	@Test
	public void aMessageEventLeavesOutServiceSendMsg() {
		// Both s4 and s5 subscribe here, but s4's sendMsg service is left out, so only s5's job
		// remains.
		dispatch("{'jobHandlerType':'async-event-dispatch','jobHandlerConfiguration':{'eventNumber':'wf.AfterDeleteMessageEvent','eventType':'custom','json':'{}'}}");
		List<Map<String, Object>> jobs = serviceJobs();
		assertEquals(1, jobs.size());
		assertEquals("execute-ext-event", jobs.get(0).get("fjobhandlertype"));
	}
}
