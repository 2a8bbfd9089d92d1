/*
 * Checks that the BecTestPluginGetParams plug-in prints the variables it receives. setUp seeds one
 * event, the plug-in service, and a subscription whose value carries operateparamsconf
 * "[0/days/3]". job publishes a job to the job queue and returns what was written to standard
 * error meanwhile. The first test goes through event dispatch; the second posts an execute-plugin
 * job directly with broken variables.
 */
package kd.bos.workflow.testing;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.db.DB;
import kd.bos.mq.MQFactory;

public class BecTestPluginGetParamsTest {

	@Before
	public void setUp() {
		for (String table : new String[] { "t_evt_event", "t_evt_service", "t_evt_subscription", "t_evt_job" }) {
			DB.update("delete from " + table);
		}
		DB.update("insert into t_evt_event (fid, fnumber, fstatus) values (23, 'leave.test', '1')");
		DB.update("insert into t_evt_service (fid, fnumber, fimplementation, fstatus) values"
				+ " (54, 'runPlugin', 'kd.bos.bec.engine.servicehanler.ExecutePluginJobHandler', '1')");
		// The value is JSON nested as a string inside the config JSON, hence the triple-escaped
		// quotes. The test expects the "[0/days/3]" setting to come out as {"days":"3"}.
		DB.update("insert into t_evt_subscription (fid, fnumber, fevent, feventnumber, fservice, fserviceconfig, fstatus) values"
				+ " (66, 's', 23, 'leave.test', 54, '{\"plugin\":\"kd.bos.workflow.testing.BecTestPluginGetParams\","
				+ "\"value\":\"{\\\"operateparamsconf\\\":\\\"[0/days/3]\\\"}\"}', '1')");
	}

	/**
	 * Standard error is captured only while publish runs, so the output is seen only if the job is
	 * handled inside that call.
	 */
	private static String job(String job) {
		return Logs.of(() -> MQFactory.get().createSimplePublisher("workflow", "kd.bos.bec.engine.job_queue")
				.publish(JSON.parseObject(job)));
	}

	@Test
	public void theSubscribedPluginPrintsTheEventsVariables() {
		String logs = job("{'jobHandlerType':'async-event-dispatch','jobHandlerConfiguration':{'eventNumber':'leave.test',"
				+ "'eventType':'custom','json':'[]'}}");
		assertTrue(logs, logs.contains("插件参数打印:{\"days\":\"3\"}"));
	}

	@Test
	public void badVariablesPrintAnError() {
		// The job type event-execute-plugin skips dispatch and carries its own subscription
		// config. "{days:" is incomplete JSON, which the plug-in reports as a print error.
		String logs = job("{'jobHandlerType':'event-execute-plugin','jobHandlerConfiguration':{'eventNumber':'leave.test',"
				+ "'eventId':23,'json':'[]','variables':'{days:','subscriptionConfig':'{\"plugin\":\"kd.bos.workflow.testing.BecTestPluginGetParams\"}'}}");
		assertTrue(logs, logs.contains("插件参数打印错误"));
	}
}
