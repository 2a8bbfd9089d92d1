/*
 * Checks that concurrent data gathered for the message quantity summary is folded into
 * t_wf_msg_quantitysum and then cleared from t_wf_concurrentdata and the cache. Setup empties both
 * tables before each test. The first test gathers two count changes for user 8 and waits on the
 * thread pools before it reads any results. The second test checks that data gathered with a null
 * business type leaves no row.
 */
package kd.bos.workflow.engine.impl.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.message.channel.cache.MsgServiceCacheHelper;
import kd.bos.threads.ThreadPools;

public class ConcurrentDataServiceTest {
	/**
	 * The cache helper looks up the counter and the data sign by this type string.
	 */
	private static final String TYPE = ConcurrentBizType.MESSAGEQUANTITYSUMMARY.getType();

	@Before
	public void setUp() {
		DB.update("delete from t_wf_concurrentdata");
		DB.update("delete from t_wf_msg_quantitysum");
	}

	@Test
	public void gatheredCountChangesAreFoldedIntoTheSummaryAndTheRowsCounterAndSignCleared() {
		ConcurrentDataService.create().gatherConcurrentData("[{\"userId\":8,\"type\":\"notice\",\"total\":1,\"unread\":1}]",
				ConcurrentBizType.MESSAGEQUANTITYSUMMARY, null);
		ConcurrentDataService.create().gatherConcurrentData("[{\"userId\":8,\"type\":\"notice\",\"total\":1,\"unread\":0}]",
				ConcurrentBizType.MESSAGEQUANTITYSUMMARY, null);
		// Folding runs on pooled threads, so the assertions must wait for them: totals 1+1 give
		// ftotal 2, and unread counts 1+0 give funread 1.
		ThreadPools.await();
		Map<String, Object> summary = DB.query("select ftotal, funread from t_wf_msg_quantitysum where fuserid = 8").get(0);
		assertEquals(2, summary.get("ftotal"));
		assertEquals(1, summary.get("funread"));
		assertEquals(0, DB.query("select * from t_wf_concurrentdata").size());
		assertEquals("0", MsgServiceCacheHelper.getConcurrentCounter(TYPE));
		assertNull(MsgServiceCacheHelper.getConcurrentDataSign(TYPE));
	}

	@Test
	public void dataWithoutABusinessTypeIsNotGathered() {
		ConcurrentDataService.create().gatherConcurrentData("[]", null, null);
		assertEquals(0, DB.query("select * from t_wf_concurrentdata").size());
	}
}
