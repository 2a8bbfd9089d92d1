/*
 * Tests the devops service on the test-job table t_wf_schedulemqmanage. Before each test the table
 * is seeded with two unfinish records of app wf (11 and 12), and the send-log and dead-letter
 * tables are cleared. Calls go both through the service from DevopsUtils and through
 * WorkflowDevopsService.create(). The tests check updating and finishing records, the error query
 * and count, the last record per app, the repair of dead letters, the open syserror log, and a
 * test job whose send fails.
 */
package kd.bos.workflow.devops.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.devopos.WorkflowDevopsService;
import kd.bos.workflow.devops.entity.MsgJobToMqEntity;
import kd.bos.workflow.devops.entity.MsgJobToMqEntityManagerImpl;
import kd.bos.workflow.devops.service.WFDevopsService;
import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.engine.impl.jobexecutor.JobUtil;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntityImpl;

public class WFDevopsServiceImplTest {
	private final WFDevopsService service = DevopsUtils.getWorkflowDevopsService();

	@Before
	public void setUp() {
		DB.update("delete from t_wf_schedulemqmanage");
		DB.update("delete from t_wf_alarmmsgsendlog");
		DB.update("delete from t_wf_deadletterjob");
		DB.update("insert into t_wf_schedulemqmanage (fid, fstate, fappid, fstartdate) values (11, 'unfinish', 'wf', current_timestamp)");
		DB.update("insert into t_wf_schedulemqmanage (fid, fstate, fappid, fstartdate) values (12, 'unfinish', 'wf', current_timestamp)");
	}

	private static Map<String, Object> job(long id) {
		return DB.query("select * from t_wf_schedulemqmanage where fid = ?", id).get(0);
	}

	@Test
	public void testJobRecordsAreUpdatedAndFinished() {
		// A non-null error code puts the text in ferrorinfo_tag and leaves ferrorinfo empty. The
		// next call, with a null code, puts its text in ferrorinfo.
		WorkflowDevopsService.create().updateMsgJobToMqData(11L, "error", "bos.wf.mq.senderror", "stack");
		assertEquals("error", job(11).get("fstate"));
		assertEquals("stack", job(11).get("ferrorinfo_tag"));
		assertNull(job(11).get("ferrorinfo"));
		service.updateMsgJobToMqData(12L, "error", null, "stack 2");
		assertEquals("stack 2", job(12).get("ferrorinfo"));
		// Record 12 is given error type error before finishing, so finishing keeps that type while
		// record 11 gets success.
		DB.update("update t_wf_schedulemqmanage set ferrortype = 'error' where fid = 12");
		service.finishTestingMsgJobToMq(11L);
		WorkflowDevopsService.create().finishTestingMsgJobToMq(12L);
		assertEquals("complete", service.findMsgToJobById(11L).getState());
		assertEquals("success", job(11).get("ferrortype"));
		assertEquals("error", job(12).get("ferrortype"));
		// Only record 12 is still error-typed. So the wf count is 1, the page from 0 holds record
		// 12, and the page from 1 is empty.
		assertEquals(1L, (long) service.getErrorMsgToMqJobsCount(Collections.singletonList(new QFilter("appid", "=", "wf"))));
		assertEquals(12L, service.getErrorMsgToMqJobs(0, 10, null, null).get(0).get("id"));
		assertEquals(0, service.getErrorMsgToMqJobs(1, 10, null, null).size());
	}

	@Test
	public void theLastTestJobOfEachAppIsFoundWhateverTheOtherAppsHold() {
		DB.update("insert into t_wf_schedulemqmanage (fid, fstate, fappid, fstartdate) values (13, 'complete', 'wf', current_timestamp),"
				+ " (14, 'complete', 'wf', current_timestamp), (15, 'complete', 'wf', current_timestamp),"
				+ " (16, 'complete', 'bec', dateadd(minute, -1, current_timestamp))");
		// One record per app comes back, in the order of the app list. bec's record 16 is found
		// although every wf record started a minute later.
		List<MsgJobToMqEntity> last = new MsgJobToMqEntityManagerImpl(null).findLastMsgJobToMqsByAppIds(Arrays.asList("wf", "bec"));
		assertEquals(2, last.size());
		assertEquals(16L, (long) last.get(1).getId());
	}

	@Test
	public void repairSendsTheDeadLettersOfProcessInstancesAgain() {
		DB.update("delete from t_wf_recoversyserrorjoblog");
		// A dead-letter message job of process instance 5001 with no retries left. Its id matches
		// test record 11, so running its handler finishes that record.
		DB.update("insert into t_wf_deadletterjob (fid, fjobtype, fjobhandlertype, fprocessinstanceid, fretries) values"
				+ " (11, 'message', 'async-devops-testmqschedule-job', 5001, 0)");
		RequestContext.get().setUserId("12");
		// The repair resends the dead letter. The handler completes record 11, the dead letter is
		// gone, and the recovery log counts one instance with its id as the detail.
		service.repairSysErrorProcessInstance();
		assertEquals("complete", job(11).get("fstate"));
		assertEquals(0, DB.query("select fid from t_wf_deadletterjob").size());
		Map<String, Object> log = DB.query("select * from t_wf_recoversyserrorjoblog").get(0);
		assertEquals(1, log.get("ffixtotal"));
		assertEquals("5001", log.get("frecoverdetails"));
	}

	@Test
	public void lastUnfinishSysErrorMessageIsTheOpenSyserrorLog() {
		// No syserror log exists yet, so the result is null. Afterwards only the unfinish log 22
		// qualifies, and the complete log 21 does not.
		assertNull(service.getLastUnfinishSysErrorMessage());
		DB.update("insert into t_wf_alarmmsgsendlog (fid, falarmscene, fstate, fmonitorid) values (21, 'syserror', 'complete', 5)");
		DB.update("insert into t_wf_alarmmsgsendlog (fid, falarmscene, fstate, fmonitorid) values (22, 'syserror', 'unfinish', 6)");
		assertEquals(22L, (long) service.getLastUnfinishSysErrorMessage().getId());
	}

	@Test
	public void aTestJobTheScheduleRefusesIsRecordedAsAnError() {
		JobEntityImpl job = new JobEntityImpl();
		job.setId(11L);
		job.setJobHandlerType("async-devops-testmqschedule-job");
		// With this entity number the send fails, and the test expects the test record of the same
		// id 11 to be set to error.
		job.setEntityNumber("no_app_bill");
		RequestContext.get().setUserId("12");
		JobUtil.sendJobToMQ(job);
		assertEquals("error", job(11).get("fstate"));
	}
}
