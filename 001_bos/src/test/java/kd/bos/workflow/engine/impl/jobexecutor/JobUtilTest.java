/*
 * Checks how JobUtil dispatches failing workflow jobs and publishes event-centre jobs. Each test
 * empties the job, dead-letter, form-meta and config tables, registers form 'bill' under app
 * 'app1', sets user 7 and captures System.out. Dispatches, start-user messages, events and MQ
 * publishes are checked through the printed lines. The job helper builds entities with handler
 * type async-none and business key "bk" plus the id.
 */
package kd.bos.workflow.engine.impl.jobexecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.bec.engine.persistence.job.EvtJobEntityImpl;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntityImpl;

public class JobUtilTest {
	/**
	 * Holds the captured console text. The PrintStream set up in setUp autoflushes, so the text
	 * can be read straight after each call.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Kept so that tearDown can restore the real console and later tests do not print into this
	 * buffer.
	 */
	private final PrintStream console = System.out;

	@Before
	public void setUp() {
		for (String table : new String[] { "t_wf_job", "t_wf_deadletterjob", "t_bos_formmeta", "t_wf_configcenter" }) {
			DB.update("delete from " + table);
		}
		DB.update("insert into t_bos_formmeta (fid, fnumber, fbizappid) values (1, 'bill', 'app1')");
		RequestContext.get().setUserId("7");
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void tearDown() {
		System.setOut(console);
	}

	/**
	 * The process instance id and the retry count are boxed, so a test can pass null for a job
	 * that belongs to no process.
	 */
	private static JobEntityImpl job(long id, String entityNumber, Long processInstanceId, Integer retries) {
		JobEntityImpl job = new JobEntityImpl();
		job.setId(id);
		job.setJobHandlerType("async-none");
		job.setEntityNumber(entityNumber);
		job.setBusinessKey("bk" + id);
		job.setProcessInstanceId(processInstanceId);
		job.setRetries(retries);
		return job;
	}

	@Test
	public void aFailingJobOfAProcessIsDispatchedRebuiltDeadLetteredAndTheInstanceSuspended() {
		// With one retry left and a process instance 81, the job ends in the dead-letter table
		// with its id, business key and instance kept and state errored. The dispatch line carries
		// the job id 71, the handler type, app app1 of entity bill, and the business key.
		JobUtil.sendJobToMQ(job(71, "bill", 81L, 1));
		Map<String, Object> deadLetter = DB.query("select * from t_wf_deadletterjob").get(0);
		assertEquals(71L, deadLetter.get("fid"));
		assertEquals("bk71", deadLetter.get("fbusinesskey"));
		assertEquals(81L, deadLetter.get("fprocessinstanceid"));
		assertEquals("errored", deadLetter.get("fstate"));
		String printed = out.toString();
		assertTrue(printed.contains("schedule dispatch WF_71_SKDJ_S async-none app app1 task bk71"));
		assertTrue(printed.contains("message to the start user of process instance 81"));
		assertTrue(printed.contains("event wf.AfterProcessErrorSuspendEvent"));
	}

	@Test
	public void aFailedJobWithRetriesLeftKeepsOneLessAndAJobOfNoAppIsNotDispatched() {
		// Three retries become 2 in t_wf_job. Job 73, whose entity no_app has no form-meta row,
		// prints no run line and adds no dead-letter row.
		JobUtil.sendJobToMQ(job(72, null, null, 3));
		assertEquals(2, DB.query("select fretries from t_wf_job where fid = 72").get(0).get("fretries"));
		JobUtil.sendJobToMQ(job(73, "no_app", null, 0));
		assertEquals(0, DB.query("select * from t_wf_deadletterjob").size());
		assertTrue(!out.toString().contains("job 73 async-none runs"));
	}

	@Test
	public void eventCentreJobsArePublishedToTheJobQueueOrItsUrgentOne() {
		// Listing instance 92 under wf.urgentProcInstIds sends its job to job_queue_urgent, while
		// instance 91 goes to job_queue.
		DB.update("insert into t_wf_configcenter (fkey, fvalue) values ('wf.urgentProcInstIds', '92')");
		EvtJobEntityImpl normal = new EvtJobEntityImpl();
		normal.setJobHandlerType("async-none");
		normal.setProcessInstanceId(91L);
		EvtJobEntityImpl urgent = new EvtJobEntityImpl();
		urgent.setJobHandlerType("async-none");
		urgent.setProcessInstanceId(92L);
		JobUtil.sendMqDirect(Arrays.asList(normal, urgent));
		String printed = out.toString();
		// (?s) lets .* span lines, while [^\n]* keeps the queue name and the instance id on one
		// printed line.
		assertTrue(printed.matches("(?s).*mq kd\\.bos\\.bec\\.engine\\.job_queue: [^\n]*processinstanceid=91.*"));
		assertTrue(printed.matches("(?s).*mq kd\\.bos\\.bec\\.engine\\.job_queue_urgent: [^\n]*processinstanceid=92.*"));
	}
}
