/*
 * Runs the shared archive service against tables seeded by ArchiveTestData, plus one archiving
 * service (id 9) for wf_hiprocinst covering 2019 to 2020. It checks batch selection and logging,
 * progress, failure and completion from task results, result delivery through concurrent data, and
 * archive route lookups.
 */
package kd.bos.message.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.archive.task.ArchiveTaskRunner;
import kd.bos.archive.task.resultnotify.mq.ArchiveResultBody;
import kd.bos.db.DB;
import kd.bos.db.archive.ArchiveRoute;
import kd.bos.message.archive.service.MessageArchiveService;
import kd.bos.message.archive.service.impl.MessageArchiveServiceImpl;
import kd.bos.message.archive.utils.MessageArchiveUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.bos.workflow.engine.impl.concurrent.ConcurrentBizType;
import kd.bos.workflow.engine.impl.concurrent.ConcurrentDataService;
import kd.bos.workflow.engine.msg.ArchiveRouteIndexCondition;

public class ArchiveServiceTest {
	/**
	 * The cast to the implementation reaches the route methods that are not on the interface;
	 * every test uses the same singleton.
	 */
	private final MessageArchiveServiceImpl service = (MessageArchiveServiceImpl) MessageArchiveService.create();

	@Before
	public void setUp() {
		ArchiveTestData.insert();
		// Route state is cleared so that a route set by an earlier test does not affect the route
		// assertions.
		ArchiveRoute.clear();
		// Schedule size 1 makes the first batch hold a single root instance.
		DB.update("insert into t_wf_archiveservice (fid, fnumber, farchiveentity, farchstartdate, farchenddate, fschedulesize,"
				+ " falldatasum, fdatabasezone, fstate) values (9, 'S', 'wf_hiprocinst', '2019', '2020', 1, 4, 'zone1', 'archiveing')");
		// The root row's sum of 3 is the denominator that progress divides by.
		DB.update("insert into t_wf_archiveservice_archivedetail (fentryid, fid, fseq, fentitynumber, fentityarchivesum)"
				+ " values (91, 9, 0, 'wf_hiprocinst', 3), (92, 9, 1, 'wf_hitaskinst', 3)");
	}

	private static void repairDone() {
		// Both repair task numbers are finished; until they are, nextBatch returns nothing.
		DB.update("insert into t_wf_repairtask values (1, 'archiveHiparticipantRepair', 'FINISHED'), (2, 'wfRuleTaskRelationRepair', 'FINISHED')");
	}

	private static ArchiveResultBody result(long taskId, boolean success) {
		ArchiveResultBody body = new ArchiveResultBody();
		body.setEntityNumber("wf_hiprocinst");
		body.setTaskId(taskId);
		body.setScheduleId(1L);
		body.setSuccess(success);
		// The message is set on every result, successful or not, but only failures copy it onto
		// the service.
		body.setMessage("disk full");
		return body;
	}

	@Test
	public void nextBatchIsOldestFinishedTopLevelInstancesWithSubProcessesAndIsLogged() {
		service.saveArchiveScheduleStartInfo("wf_hiprocinst", 51L, 1L);
		// Before the repairs are done the batch is empty, even though a start was recorded.
		assertEquals(Collections.emptyList(), ArchiveTaskRunner.nextBatch("wf_hiprocinst"));
		repairDone();
		assertEquals(Arrays.asList(1L), ArchiveTaskRunner.nextBatch("wf_hiprocinst"));
		DB.update("delete from t_wf_hiprocinst where fid = 1");
		// With instance 1 gone and size 5, the next batch is instance 2 together with its
		// sub-process 3.
		DB.update("update t_wf_archiveservice set fschedulesize = 5");
		service.saveArchiveScheduleStartInfo("wf_hiprocinst", 52L, 1L);
		assertEquals(Arrays.asList(2L, 3L), ArchiveTaskRunner.nextBatch("wf_hiprocinst"));
		Map<String, Object> log = DB.query("select ftargetdate, fresourceids from t_wf_archivelog where ftaskid = 52").get(0);
		// The log's target date equals instance 2's end time, and its resource ids list the batch.
		assertEquals("2020-05-01 10:00:00.0", log.get("ftargetdate").toString());
		assertEquals("[2,3]", log.get("fresourceids"));
		DB.update("delete from t_wf_hiprocinst where fid in (2, 3)");
		service.saveArchiveScheduleStartInfo("wf_hiprocinst", 53L, 1L);
		assertTrue(ArchiveTaskRunner.nextBatch("wf_hiprocinst").isEmpty());
		// When nothing is left to archive, no log row remains for task 53.
		assertTrue(DB.query("select fid from t_wf_archivelog where ftaskid = 53").isEmpty());
	}

	@Test
	public void resultsMoveProgressThenFailOrFinishTheService() {
		repairDone();
		service.saveArchiveScheduleStartInfo("wf_hiprocinst", 51L, 1L);
		ArchiveTaskRunner.nextBatch("wf_hiprocinst");
		service.analysisArchiveTaskResultInfo(result(51L, false));
		assertEquals("archivefail", state().get("fstate"));
		assertEquals("disk full", state().get("ffailreason"));
		// The batch retried: 1 of the 3 root instances scanned, the failed batch not counted.
		service.saveArchiveScheduleStartInfo("wf_hiprocinst", 52L, 1L);
		ArchiveTaskRunner.nextBatch("wf_hiprocinst");
		service.analysisArchiveTaskResultInfo(result(52L, true));
		// Only task 52's log has an end date, and its one id against the detail's 3 gives 33.
		assertEquals("33", state().get("fprogress"));
		// Task 60 has no log, so its result is taken as the end: state archiveok and progress 100.
		service.analysisArchiveTaskResultInfo(result(60L, true));
		assertEquals("archiveok", state().get("fstate"));
		assertEquals("100", state().get("fprogress"));
		DB.update("update t_wf_archiveservice set fstate = 'archivewill'");
		// A service reset to archivewill is moved back to archiveing by the trigger.
		service.triggerArchiveService(BusinessDataServiceHelper.loadSingle(9L, "wf_archiveservice"));
		assertEquals("archiveing", state().get("fstate"));
	}

	@Test
	public void resultGatheredAsConcurrentDataReachesTheService() {
		service.saveArchiveScheduleStartInfo("wf_hiprocinst", 51L, 1L);
		// The result is gathered as concurrent data of the archive-result type instead of being
		// passed to the service directly.
		ConcurrentDataService.create().gatherConcurrentData(JSON.toJSONString(result(51L, false)),
				ConcurrentBizType.MESSAGEARCHIVERESULTNOTIFY, null);
		// Waits for the pool so the asynchronous handling has finished before the state is read.
		ThreadPools.await();
		assertEquals("archivefail", state().get("fstate"));
		// Handled rows are removed from the concurrent data table.
		assertTrue(DB.query("select fid from t_wf_concurrentdata").isEmpty());
	}

	private static Map<String, Object> state() {
		return DB.query("select fstate, fprogress, ffailreason from t_wf_archiveservice").get(0);
	}

	@Test
	public void routeKeysAreThoseOfZonesWhoseYearsHoldTheDates() {
		Map<String, Date> dates = MessageArchiveUtil.getArchiveDates(2020, 2020);
		// The years 2020 to 2020 map only to zone1's archive route key.
		assertEquals(Arrays.asList("archive_zone1"), service.getArchiveRouteKeys("wf_hiprocinst", dates.get("startDate"), dates.get("endDate")));
		dates = MessageArchiveUtil.getArchiveDates(2020, 2021);
		// A range spanning 2020 to 2021 yields no key, and neither does an empty entity or a null
		// start date.
		assertTrue(service.getArchiveRouteKeys("wf_hiprocinst", dates.get("startDate"), dates.get("endDate")).isEmpty());
		assertTrue(service.getArchiveRouteKeys("", dates.get("startDate"), dates.get("endDate")).isEmpty());
		assertTrue(service.getArchiveRouteKeys("wf_hiprocinst", null, dates.get("endDate")).isEmpty());
	}

	@Test
	public void routeIsMappedToTheArchiveHoldingTheRow() {
		DB.update("insert into t_bos_archi_routeindex values (1, 't_wf_hiprocinst', 'fbusinesskey', 'B1', 'archive_zone1')");
		// Only business key B1, which has an index row, resolves; B9 returns null.
		assertEquals(null, service.injectArchiveRouteInfo("wf_hiprocinst", new ArchiveRouteIndexCondition("businessKey", "B9")));
		assertEquals("archive_zone1", service.injectArchiveRouteInfo("wf_hiprocinst", new ArchiveRouteIndexCondition("businessKey", "B1")));
		// A successful lookup also sets the current route: wf as the route key and zone1's archive
		// key.
		assertEquals("wf", ArchiveRoute.get().getRouteKey());
		assertEquals("archive_zone1", ArchiveRoute.get().getArchiveRouteKey());
		Map<String, Date> range = service.getEntityTimeRange("wf_hiprocinst");
		// The time range runs from the earliest end time, instance 1, to the latest, instance 4.
		assertEquals("2019-03-01 10:00:00.0", range.get("startDate").toString());
		assertEquals("2023-01-05 10:00:00.0", range.get("endDate").toString());
	}
}
