/*
 * Tests the scheduled MQ and schedule check task. Each run classifies earlier test-job records,
 * raises or completes a syserror alarm under the one seeded rule (unlimited times, interval 60),
 * and sends a new test job that runs to completion. Another test shows the job recovering stopped
 * instances goes only when the config turns auto-repair on and the cache sign is set. A last test
 * shows an unknown parser name gives an empty result.
 */
package kd.bos.workflow.devops.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.workflow.devops.enums.DevopsErrorCode;
import kd.bos.workflow.devops.monitor.analyse.AutomaticDetectionAnalyseHelper;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;

public class SendTestMsgJobToMqTaskTest {

	@Before
	public void setUp() {
		for (String table : new String[] { "t_wf_alarmrule", "t_wf_alarmmsgsendlog", "t_wf_schedulemqmanage", "t_sch_task",
				"t_sch_errorjob", "t_wf_devopsindicator", "t_wf_deadletterjob", "t_wf_recoversyserrorjoblog" }) {
			DB.update("delete from " + table);
		}
		DB.update("insert into t_wf_alarmrule (fid, falarmscene, fchannel, freceiver_real, ftimes, finterval, fenable)"
				+ " values (7001, 'syserror', 'email', '12,', -1, 60, true)");
		RequestContext.get().setUserId("12");
	}

	/**
	 * Inserts a test-job record of app wf started the given number of minutes ago, tagged "stack
	 * <id>".
	 */
	private static void testJob(long id, String state, int minutesAgo) {
		DB.update("insert into t_wf_schedulemqmanage (fid, fstate, fappid, fstartdate, ferrorinfo_tag) values (?, ?, 'wf', "
				+ "dateadd(minute, ?, current_timestamp), 'stack " + id + "')", id, state, -minutesAgo);
	}

	private static Map<String, Object> job(long id) {
		return DB.query("select * from t_wf_schedulemqmanage where fid = ?", id).get(0);
	}

	private static void run() {
		new SendTestMsgJobToMqTask().execute(RequestContext.get(), new HashMap<>());
	}

	@Test
	public void classifiesEarlierJobsRaisesOneAlarmAndCompletesItWhenAllIsWell() {
		// Record 1 failed and has a schedule task with an error job, so its code becomes the MQ
		// send error and the error reason replaces its tag. Record 2 failed with no schedule task
		// and gets the schedule-down code.
		testJob(1, "error", 1);
		DB.update("insert into t_sch_task (fid, fjobid) values ('t1', '1')");
		DB.update("insert into t_sch_errorjob (fid, fjobid, ferrorreason) values ('e1', '1', 'queue full')");
		testJob(2, "error", 1);
		// The record left unfinish for 15 minutes is classed as MQ block with error type error.
		// The complete record from 40 minutes ago is left without a type.
		testJob(3, "unfinish", 15);
		testJob(4, "complete", 40);
		run();
		assertEquals(DevopsErrorCode.MQPRODUCEERROR, job(1).get("ferrorcode"));
		assertEquals("queue full", job(1).get("ferrorinfo_tag"));
		assertEquals(DevopsErrorCode.SCHEDULEERROR, job(2).get("ferrorcode"));
		assertEquals(DevopsErrorCode.MQBLOCK, job(3).get("ferrorcode"));
		assertEquals("error", job(3).get("ferrortype"));
		assertEquals(null, job(4).get("ferrortype"));
		List<Map<String, Object>> logs = DB.query("select * from t_wf_alarmmsgsendlog");
		// All these findings raise a single syserror alarm, which stays unfinish.
		assertEquals(1, logs.size());
		assertEquals("unfinish", logs.get(0).get("fstate"));
		// The new test job ran and finished; the next run finds nothing wrong.
		List<Map<String, Object>> sent = DB.query("select * from t_wf_schedulemqmanage where fid > 4");
		assertEquals(1, sent.size());
		assertEquals("complete", sent.get(0).get("fstate"));
		assertEquals("success", sent.get(0).get("ferrortype"));
		// The second run finds only the finished new job, so the open alarm is completed.
		run();
		assertEquals("complete", DB.query("select fstate from t_wf_alarmmsgsendlog").get(0).get("fstate"));
	}

	@Test
	public void recoverJobGoesOnlyWithAutoRepairOnAndASign() {
		testJob(21, "complete", 1);
		DB.update("insert into t_wf_deadletterjob (fid, fjobtype, fjobhandlertype, fprocessinstanceid, fretries) values"
				+ " (21, 'message', 'async-devops-testmqschedule-job', 5001, 0)");
		// With the sign set but no config, no recovery runs. With the config but no sign, none
		// runs either. Only both together repair the dead letter and log one fix.
		WfCacheHelper.putAutoRecoverSysErrorProcsSign("1");
		try {
			run();
			assertTrue(DB.query("select fid from t_wf_recoversyserrorjoblog").isEmpty());
			DB.update("insert into t_wf_configcenter values ('wf.autoRepairSysErrorProcessInstances', 'true')");
			WfCacheHelper.putAutoRecoverSysErrorProcsSign(null);
			run();
			assertTrue(DB.query("select fid from t_wf_recoversyserrorjoblog").isEmpty());
			WfCacheHelper.putAutoRecoverSysErrorProcsSign("1");
			run();
			assertEquals(1, DB.query("select ffixtotal from t_wf_recoversyserrorjoblog").get(0).get("ffixtotal"));
		} finally {
			WfCacheHelper.putAutoRecoverSysErrorProcsSign(null);
			DB.update("delete from t_wf_configcenter");
		}
	}

	@Test
	public void unknownParserGivesEmptyResult() {
		// The name matches no parser type, so the helper returns an empty result even with null
		// arguments.
		assertTrue(AutomaticDetectionAnalyseHelper.automaticDetectionParser("noSuchParser", null, null).isEmpty());
	}
}
