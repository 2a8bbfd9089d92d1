/*
 * Drives the alarm-rule form, the rule list and the send-log list through form and list views. The
 * data is seeded users, three channels (one disabled), one syserror rule 7001 and two open send
 * logs, only log 11 belonging to rule 7001. The tests cover how shown fields are stored, the
 * one-rule-per-scene check, and suspending open alarms when a rule is edited or disabled. They
 * also cover enabling, deleting, and the links from the lists to logs, content details and message
 * ids.
 */
package kd.bos.workflow.devops.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public class AlarmRulePluginsTest {

	@Before
	public void setUp() {
		for (String table : new String[] { "t_wf_alarmrule", "t_wf_alarmmsgsendlog", "t_bos_user", "t_msg_channel" }) {
			DB.update("delete from " + table);
		}
		DB.update("insert into t_bos_user (fid, fname, fmasterid) values (12, 'Li', 12), (34, 'Wang', 34)");
		DB.update("insert into t_msg_channel (fid, fnumber, fname, fenable) values (1, 'email', 'Mail', true),"
				+ " (2, 'sysnotice', 'Notice', true), (3, 'sms', 'SMS', false)");
		DB.update("insert into t_wf_alarmrule (fid, falarmscene, fchannel, fchannelname, freceiver_real, freceivername, ftimes,"
				+ " finterval, fenable) values (7001, 'syserror', 'email', 'Mail', '12,', 'Li', 2, 5, true)");
		// Log 11 carries two message ids, which the times link later passes on. Log 12 belongs to
		// a rule that is not seeded.
		DB.update("insert into t_wf_alarmmsgsendlog (fid, falarmruleid, fmonitorid, fstate, ftitle, fcontent, fmessageids)"
				+ " values (11, 7001, 1, 'unfinish', 'T', 'C', '301,302'), (12, 7002, 2, 'unfinish', 'T2', 'C2', '303')");
	}

	private static FormView open(Long pk) {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("wf_alarmrule");
		parameter.setPkId(pk);
		return FormView.open(parameter);
	}

	private static Object state(long log) {
		return DB.query("select fstate from t_wf_alarmmsgsendlog where fid = ?", log).get(0).get("fstate");
	}

	@Test
	public void ruleIsStoredFromItsShownFieldsOncePerScene() {
		FormView form = open(null);
		form.edit("alarmscene", "pluginTimeout", -1);
		// The channel value arrives wrapped in commas and names two channels. The stored fchannel
		// asserted below holds only email.
		form.edit("channel", ",email,sysnotice,", -1);
		form.edit("receiver_show", "12,34", -1);
		// The text "nolimit" is expected to be stored as -1 times, and the interval text "30" as
		// the number 30.
		form.edit("times_show", "nolimit", -1);
		form.edit("interval_show", "30", -1);
		form.invokeOperation("save");
		Map<String, Object> rule = DB.query("select * from t_wf_alarmrule where falarmscene = 'pluginTimeout'").get(0);
		// Receiver ids are stored with a trailing comma, and their names are taken from t_bos_user
		// as "Li,Wang".
		assertEquals("12,34,", rule.get("freceiver_real"));
		assertEquals("Li,Wang", rule.get("freceivername"));
		assertEquals("email", rule.get("fchannel"));
		assertEquals(-1, rule.get("ftimes"));
		assertEquals(30, rule.get("finterval"));
		FormView second = open(null);
		second.edit("alarmscene", "syserror", -1);
		second.invokeOperation("save");
		// This rule reuses the syserror scene of rule 7001, so save is refused with a tip and the
		// table still holds two rules.
		assertEquals(Collections.singletonList("tip: 已存在相同报警场景的规则,请重新设置。"), second.getMessages());
		assertEquals(2, DB.query("select fid from t_wf_alarmrule").size());
	}

	@Test
	public void changedRuleSuspendsItsOpenAlarms() {
		// Saving rule 7001 without changes leaves its open log 11 unfinish.
		open(7001L).invokeOperation("save");
		assertEquals("unfinish", state(11));
		FormView form = open(7001L);
		// times_show is filled from ftimes as text when the form opens.
		assertEquals("2", form.getModel().getValue("times_show"));
		form.edit("times_show", "3", -1);
		form.invokeOperation("save");
		// Editing the times and saving suspends the open log 11 and stores 3.
		assertEquals("suspend", state(11));
		assertEquals(3, DB.query("select ftimes from t_wf_alarmrule").get(0).get("ftimes"));
	}

	@Test
	public void listEnablesDisablesAndLinksTheRuleSendLog() {
		ListView list = new ListView("wf_alarmrule");
		// With no row selected, the disable button leaves the rule enabled and adds no message.
		list.itemClick("btndisable");
		assertEquals(true, DB.query("select fenable from t_wf_alarmrule").get(0).get("fenable"));
		list.select(Arrays.asList(7001L));
		list.itemClick("btndisable");
		assertEquals(false, DB.query("select fenable from t_wf_alarmrule").get(0).get("fenable"));
		// Disabling the rule also suspends its open log.
		assertEquals("suspend", state(11));
		list.select(Arrays.asList(7001L));
		list.itemClick("btnenable");
		assertEquals(true, DB.query("select fenable from t_wf_alarmrule").get(0).get("fenable"));
		// Only the two clicks with a selection report success.
		assertEquals(Arrays.asList("success: 禁用成功", "success: 启用成功"), list.getMessages());
		// The sendlog link opens the log list with the rule id as the custom parameter
		// alarmRuleId.
		list.hyperLinkClick("sendlog", 7001L);
		assertEquals(7001L, list.getShownForms().get(0).getCustomParam("alarmRuleId"));
		// The list plugin formats a times value of "-1" as the no-limit text.
		PackageDataEvent times = new PackageDataEvent(new ColumnDesc("times"), new Object[] { "-1" });
		new AlarmRuleSettingListPlugin().packageData(times);
		assertEquals("不限", ((Object[]) times.getFormatValue())[0]);
		list.select(Arrays.asList(7001L));
		// The delete button and then the delete operation remove the selected rule.
		list.itemClick("btndelete");
		list.invokeOperation("delete");
		assertTrue(DB.query("select fid from t_wf_alarmrule").isEmpty());
	}

	@Test
	public void sendLogListShowsTheRuleLogsAndTheirDetails() {
		// The alarmRuleId parameter limits the log list to rule 7001, so only log 11 is shown and
		// log 12 is left out.
		ListView logs = new ListView("wf_alarmmsgsendlog", Collections.singletonMap("alarmRuleId", 7001L));
		assertEquals(1, logs.getRows().size());
		// The content_show link opens the message-details form with the log content "C".
		logs.hyperLinkClick("content_show", 11L);
		FormView details = FormView.current();
		assertEquals("wf_devopsmsgdetails", details.getFormShowParameter().getFormId());
		assertEquals("C", details.getModel().getValue("content"));
		// The times link opens a form that carries the log's message ids. Together with the
		// details form, two forms have been shown.
		logs.hyperLinkClick("times", 11L);
		List<FormShowParameter> shown = logs.getShownForms();
		assertEquals("301,302", shown.get(shown.size() - 1).getCustomParam("messageIds"));
		assertTrue(shown.size() == 2);
	}
}
