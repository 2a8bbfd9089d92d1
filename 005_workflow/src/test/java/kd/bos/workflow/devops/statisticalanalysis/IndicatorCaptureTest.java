/*
 * Tests the capture of usage indicators. Comments, operation logs and executions are collected
 * into t_wf_devopsindicator rows. Those rows are pushed through the MQ into per-number totals that
 * the DataCaptureFactory fetchers read back. The tests also check how the consumer acks messages
 * it does no work for. The indicator, behaviour and reject-bill tables are cleared before each
 * test, and the config center after each, because one test sets the send page size there.
 */
package kd.bos.workflow.devops.statisticalanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.mq.MessageAcker;
import kd.bos.workflow.devopos.WorkflowDevopsService;
import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.devops.statisticalanalysis.indicator.WFDevopsDataInfo;
import kd.bos.workflow.devops.statisticalanalysis.mq.WfDevopsConsumer;
import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.engine.impl.persistence.entity.operationlog.OperationLogEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.task.CommentEntityImpl;

public class IndicatorCaptureTest {
	private final WorkflowDevopsService collector = WorkflowDevopsService.create();

	@Before
	public void setUp() {
		for (String table : new String[] { "t_wf_devopsindicator", "t_wf_opbehaviorcollect", "t_wf_devopsrejectbills" }) {
			DB.update("delete from " + table);
		}
	}

	@After
	public void tearDown() {
		DB.update("delete from t_wf_configcenter");
	}

	/**
	 * Collects one comment of entity er_bill. Its bill number is "NO-" plus the business key,
	 * which the reject-bill total later reports.
	 */
	private void comment(String decision, String terminalWay, String businessKey) {
		Map<String, Object> values = new HashMap<>();
		values.put("type", "comment");
		values.put("decisiontype", decision);
		values.put("terminalway", terminalWay);
		values.put("entitynumber", "er_bill");
		values.put("businesskey", businessKey);
		values.put("billno", "NO-" + businessKey);
		collector.exceutionDataCollectionFromEntity(new CommentEntityImpl(new DynamicObject(values)));
	}

	/**
	 * An execution with a creation date and collectProcessType AuditFlow. It is counted per
	 * creation day and, once sent, per process type.
	 */
	private static ExecutionEntityImpl execution() {
		Map<String, Object> values = new HashMap<>();
		values.put("createdate", "2026-12-01");
		values.put("variables", Collections.singletonMap("collectProcessType", "AuditFlow"));
		return new ExecutionEntityImpl(new DynamicObject(values));
	}

	/**
	 * Total of the first indicator fetched for the number and dimension, or -1 when the fetch
	 * returns nothing.
	 */
	private static long total(String number, String type) {
		List<IndicatorInfo> infos = DataCaptureFactory.getDataCaptureInterface(number).fetch(number, type);
		return infos.isEmpty() ? -1 : infos.get(0).getTotal();
	}

	@Test
	public void commentsAndOperationsAreStoredAsIndicators() {
		// An approve comment counts its terminal way, a reject comment counts its entity number,
		// and the expected rows follow this order.
		comment("approve", "web", "1");
		comment("reject", null, "2");
		Map<String, Object> values = new HashMap<>();
		values.put("type", "transfer");
		collector.exceutionDataCollectionFromEntity(new OperationLogEntityImpl(new DynamicObject(values)));
		collector.exceutionDataCollectionFromEntity(execution());
		List<Map<String, Object>> rows = DB.query("select fnumber, fdimvalue, fcount from t_wf_devopsindicator order by fid");
		// Each row is read as number, dimension value and count, in the order of the select
		// columns.
		assertEquals(Arrays.asList("approveTerminal", "web", 1), Arrays.asList(rows.get(0).values().toArray()));
		assertEquals(Arrays.asList("rejectBills", "er_bill", 1), Arrays.asList(rows.get(1).values().toArray()));
		assertEquals(Arrays.asList("operationLog", "transfer", 1), Arrays.asList(rows.get(2).values().toArray()));
		assertEquals(Arrays.asList("processInstanceDaily", "20261201", 1), Arrays.asList(rows.get(3).values().toArray()));
	}

	@Test(timeout = 20000)
	public void pushedIndicatorsAreFoldedIntoTotalsOnce() {
		comment("approve", "web", "1");
		comment("approve", "web", "2");
		comment("reject", null, "3");
		collector.exceutionDataCollectionFromEntity(execution());
		// All freshly collected rows are backdated one minute before the send.
		DB.update("update t_wf_devopsindicator set fcreatedate = dateadd(minute, -1, current_timestamp)");
		// Two indicators sent four times already lead the table; with pages of three the rest still go, each once.
		DB.update("insert into t_wf_devopsindicator (fid, fnumber, fdimvalue, fcount, fcreatedate, fsendtimes) values"
				+ " (1, 'approveTerminal', 'api', 1, dateadd(day, -9, current_timestamp), 4),"
				+ " (2, 'approveTerminal', 'api', 1, dateadd(day, -9, current_timestamp), 4)");
		// The page size of the send comes from this config key. tearDown removes it so other tests
		// get the default.
		DB.update("insert into t_wf_configcenter values ('wf.allowQueryDevopsIndicatorCount', '3')");
		DevopsUtils.getWorkflowDevopsService().sendIndicatorsToMq();
		// The two web approvals fold into a total of 2. The api rows give no total, so the fetch
		// is empty and the helper returns -1.
		assertEquals(2, total("approveTerminal", "web"));
		assertEquals(-1, total("approveTerminal", "api"));
		// The execution's AuditFlow type becomes a processInstanceAll total of 1.
		assertEquals(1, total("processInstanceAll", "AuditFlow"));
		// Two indicator rows remain in the table after the send.
		assertEquals(2, DB.query("select fid from t_wf_devopsindicator").size());
		// Reject bills are fetched with a "#billno#" template dimension. The result's special
		// property lists each rejected bill with its number and reject count, here NO-3 once.
		IndicatorInfo rejects = DataCaptureFactory.getDataCaptureInterface("rejectBills").fetch("rejectBills",
				"er_bill_#billno#_").get(0);
		assertEquals(1, rejects.getTotal());
		Map<?, ?> bill = (Map<?, ?>) ((List<?>) rejects.getSpecialProperty().get("rejectBills")).get(0);
		assertEquals("NO-3", bill.get("billno"));
		assertEquals(1, bill.get("rejectTimes"));
	}

	@Test
	public void billRelationFetchReportsBothKinds() {
		// Only the BOTP kind is captured, yet fetch reports billBOTPRelation and then
		// billRelation.
		DataCaptureFactory.getDataCaptureInterface("billRelationGraph").capture(new IndicatorInfo("billRelationGraph", "billBOTPRelation"));
		List<IndicatorInfo> infos = DataCaptureFactory.getDataCaptureInterface("billRelationGraph").fetch("billRelationGraph", null);
		assertEquals("billBOTPRelation", infos.get(0).getDimValue());
		assertEquals("billRelation", infos.get(1).getDimValue());
	}

	@Test
	public void processInstanceTotalsAreReadByTheirType() {
		// Totals stored directly in t_wf_opbehaviorcollect are read back by ftype: AuditFlow gives
		// 7 and BizFlow gives 5.
		DB.update("insert into t_wf_opbehaviorcollect (fid, fnumber, ftype, ftotal) values (1, 'processInstanceAll', 'BizFlow', 5),"
				+ " (2, 'processInstanceAll', 'AuditFlow', 7)");
		assertEquals(7, total("processInstanceAll", "AuditFlow"));
		assertEquals(5, total("processInstanceAll", "BizFlow"));
	}

	@Test
	public void otherMessagesAreAckedWithoutWork() {
		comment("approve", "web", "1");
		String id = DB.query("select fid from t_wf_devopsindicator").get(0).get("fid").toString();
		// A message of a type other than dataCapture, and then a bare id string, are both acked.
		// Neither message deletes the stored indicator.
		WFDevopsDataInfo other = new WFDevopsDataInfo();
		other.setType("other");
		other.setData(id);
		List<String> acked = new ArrayList<>();
		// The acker records the acked message ids in call order.
		MessageAcker acker = new MessageAcker() {
			@Override
			public void ack(String messageId) {
				acked.add(messageId);
			}
		};
		new WfDevopsConsumer().onMessage(other, "m1", false, acker);
		new WfDevopsConsumer().onMessage(id, "m2", false, acker);
		assertEquals(Arrays.asList("m1", "m2"), acked);
		assertEquals(1, DB.query("select fid from t_wf_devopsindicator").size());
	}
}
