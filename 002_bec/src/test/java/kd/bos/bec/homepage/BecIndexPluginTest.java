/*
 * Checks the business-event home cards, which count job records by handler type and state, and
 * label clicks that open the job list. Setup registers both cards under app bec, one app menu
 * entry, four job records and two statistics rows. The second test sets
 * bec.schedule.statisticsmoment in the config center, after which the cards show the statistics
 * figures. Each card is opened fresh through open, and its label texts are read in key order.
 */
package kd.bos.bec.homepage;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;

public class BecIndexPluginTest {

	@Before
	public void setUp() {
		for (String table : new String[] { "t_bos_formmeta", "t_evt_jobrecord", "t_evt_jobstatistics", "t_wf_configcenter",
				"t_app_menu" }) {
			DB.update("delete from " + table);
		}
		DB.update("insert into t_bos_formmeta (fid, fnumber, fbizappid) values (1, 'bec_handlercard', 'bec'), (2, 'bec_consumecard', 'bec')");
		DB.update("insert into t_app_menu values ('bec', '0QKZ4G/=4B/S', '{\"formId\":\"evt_job\"}')");
		DB.update("insert into t_evt_jobrecord values (1, '2023-03-05 10:00:00', 'event-execute-plugin', 'completed'),"
				+ " (2, '2023-03-06 10:00:00', 'trigger-http-api', 'errored'), (3, '2023-03-06 11:00:00', 'trigger-http-api', 'completed'),"
				+ " (4, '2023-03-07 10:00:00', 'async-event-dispatch', 'completed')");
		// Statistics rows: 40 event-send-message completed and 5 trigger-http-api errored.
		DB.update("insert into t_evt_jobstatistics values (1, 40, 'event-send-message', 'completed'), (2, 5, 'trigger-http-api', 'errored')");
	}

	private static FormView open(String formId) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(formId);
		return FormView.open(parameter);
	}

	/**
	 * Returns the label texts in the order of the given keys, so the expected lists line up with
	 * those keys.
	 */
	private static List<String> labels(FormView view, String... keys) {
		String[] texts = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			texts[i] = view.<Label>getControl(keys[i]).getText();
		}
		return Arrays.asList(texts);
	}

	@Test
	public void cardsCountJobRecordsByHandlerTypeAndState() {
		// Without a statistics moment the figures come from records: one event-execute-plugin and
		// two trigger-http-api. On the consume card, the three records other than
		// async-event-dispatch give 3 in total, 2 completed and 1 errored.
		assertEquals(Arrays.asList("1", "0", "0", "2"), labels(open("bec_handlercard"), "labelap", "labelap2", "labelap3", "labelap4"));
		assertEquals(Arrays.asList("3", "2", "1"), labels(open("bec_consumecard"), "labelap5", "labelap6", "labelap7"));
	}

	@Test
	public void cardsCountStatisticsOnceOlderRecordsAreSummedUp() {
		DB.update("insert into t_wf_configcenter values ('bec.schedule.statisticsmoment', '202301')");
		// Once the moment is set, the expected figures equal the statistics rows alone: 40 and 5
		// on the handler card, and 45, 40 and 5 on the consume card.
		assertEquals(Arrays.asList("0", "40", "0", "5"), labels(open("bec_handlercard"), "labelap", "labelap2", "labelap3", "labelap4"));
		assertEquals(Arrays.asList("45", "40", "5"), labels(open("bec_consumecard"), "labelap5", "labelap6", "labelap7"));
	}

	@Test
	public void labelOpensTheJobListWithItsSchemeInTheAppPage() {
		FormView card = open("bec_consumecard");
		card.click("labelap7");
		// The job list opens inside the app page whose id is "bec" plus the main view's page id,
		// carrying a filter scheme id as a custom parameter.
		FormShowParameter shown = card.getViewNoPlugin("bec" + card.getMainView().getPageId()).getShownForms().get(0);
		assertEquals("evt_job", shown.getFormId());
		assertEquals("0WJEDHTQTRGD", shown.getCustomParam("filterSchemeId"));
	}
}
