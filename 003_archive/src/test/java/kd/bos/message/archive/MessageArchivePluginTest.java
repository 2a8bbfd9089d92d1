/*
 * Drives the archive service form through a simulated view: opening new or saved bills, editing
 * fields, clicking the scan and add-zone buttons, returning from child forms, and saving. It
 * checks the scan counts and estimate, the tips shown for bad input, numbering and the stored
 * defaults on save, field locking by state, custom zone creation, and message editing.
 */
package kd.bos.message.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.form.field.ComboEdit;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;

public class MessageArchivePluginTest {

	@Before
	public void setUp() {
		ArchiveTestData.insert();
	}

	/**
	 * A null key opens a new bill; any other key opens that saved service in edit status.
	 */
	private static FormView open(Object pk) {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("wf_archiveservice");
		parameter.setCustomParam("archiveentity", "wf_hiprocinst");
		if (pk != null) {
			parameter.setPkId(pk);
			parameter.setBillStatus(OperationStatus.EDIT);
		}
		return FormView.open(parameter);
	}

	/**
	 * The filled values make a complete new service: years 2019 to 2020, zone1 on db1, and a plan
	 * start date.
	 */
	private static FormView openFilled() {
		FormView view = open(null);
		for (String[] value : new String[][] { { "archstartdate", "2019" }, { "archenddate", "2020" },
				{ "database", "db1" }, { "databasezone", "zone1" }, { "archplanstartdate", "2026-03-01" } }) {
			view.edit(value[0], value[1], -1);
		}
		return view;
	}

	/**
	 * Returns the newest message shown, and throws if none has been shown.
	 */
	private static String lastMessage(FormView view) {
		return view.getMessages().get(view.getMessages().size() - 1);
	}

	@Test
	public void scanCountsRootWithSubProcessesAndCascadeInTheYears() {
		FormView view = openFilled();
		view.edit("schedulesize", "1", -1);
		view.click("archivedatascan");
		DynamicObjectCollection rows = view.getModel().getEntryEntity("archivedetail");
		assertEquals(2, rows.size());
		assertEquals("wf_hiprocinst", rows.get(0).get("entitynumber"));
		// A root count of 3 and a task count of 3 make up the total of 6 asserted below.
		assertEquals(3, rows.get(0).get("entityarchivesum"));
		assertEquals("wf_hitaskinst", rows.get(1).get("entitynumber"));
		assertEquals(3, rows.get(1).get("entityarchivesum"));
		assertEquals("2019 ~ 2020", rows.get(1).get("entrydaterange"));
		assertEquals(6.0, view.getModel().getValue("alldatasum"));
		// Three root rows at schedule size 1 mean three schedules.
		assertEquals(15.0, view.getModel().getValue("predicttime"));
	}

	@Test
	public void formOpensWithNoYearsWhenTheEntityHasNoRecords() {
		// With no process instances, no year is offered and panel flexpanelap6 is shown.
		DB.update("delete from t_wf_hiprocinst");
		FormView view = open(null);
		assertTrue(((ComboEdit) view.getControl("archstartdate")).getComboItems().isEmpty());
		assertTrue(view.isVisible("flexpanelap6"));
	}

	@Test
	public void scanMistakesShowTheirTips() {
		FormView view = open(null);
		view.click("archivedatascan");
		assertEquals("tip: 在查看归档数据详情之前，请选择归档数据的时间范围。", lastMessage(view));
		view.edit("archstartdate", "2020", -1);
		view.edit("archenddate", "2019", -1);
		// An end year before the start year is refused: a tip is shown and the end year is
		// cleared.
		assertEquals("tip: 请选择合适的归档数据的时间范围。", lastMessage(view));
		assertNull(view.getModel().getValue("archenddate"));
		FormDataModel model = view.getModel();
		// Values set between beginInit and endInit keep end year 2019 in place, as the range tip
		// after the entity is restored shows.
		model.beginInit();
		model.setValue("archenddate", "2019");
		model.setValue("archiveentity", null);
		model.endInit();
		view.click("archivedatascan");
		// Both the entity and the range are wrong here, and the entity tip is the one shown.
		assertEquals("tip: 在查看归档数据详情之前，请选择归档实体。", lastMessage(view));
		model.setValue("archiveentity", "wf_hiprocinst");
		view.click("archivedatascan");
		assertEquals("tip: 请选择合适的归档数据的时间范围。", lastMessage(view));
	}

	@Test
	public void newServiceIsNumberedAndSavedPendingWithScheduleAndLog() {
		DB.update("insert into t_wf_archiveservice (fid, fnumber) values (7, 'MSG_ARCHIVE_9')");
		FormView view = openFilled();
		// With MSG_ARCHIVE_9 already stored, the new service is numbered MSG_ARCHIVE_10.
		assertEquals("MSG_ARCHIVE_10", view.getModel().getValue("number"));
		assertEquals("2019 ~ 2020", view.getModel().getValue("archivedaterangelist"));
		assertTrue(((String) view.getModel().getValue("archivemsg")).contains("\"msgChannels\":\"mcenter\""));
		view.invokeOperation("save");
		Map<String, Object> saved = DB.query("select * from t_wf_archiveservice where fnumber = 'MSG_ARCHIVE_10'").get(0);
		// A saved new service starts as archivewill with progress 0, the scanned total of 6, both
		// detail rows, and an enabled schedule. Schedule size stays 0 because it was never
		// entered.
		assertEquals("archivewill", saved.get("fstate"));
		assertEquals("0", saved.get("fprogress"));
		assertEquals(6.0, saved.get("falldatasum"));
		assertEquals(0, saved.get("fschedulesize"));
		assertEquals(2, DB.query("select * from t_wf_archiveservice_archivedetail").size());
		assertEquals(true, DB.query("select fenable from t_sch_schedule").get(0).get("fenable"));
		assertEquals("操作成功。", DB.query("select fdescription from t_msg_operatelog").get(0).get("fdescription"));
	}

	@Test
	public void saveMistakesCancelTheSave() {
		DB.update("insert into t_wf_archiveservice (fid, fnumber) values (7, 'MSG_ARCHIVE_9')");
		FormView view = open(null);
		// An empty form fails first on the missing physical database.
		view.invokeOperation("save");
		assertEquals("tip: 请录入归档物理库。", lastMessage(view));
		view = openFilled();
		view.edit("databasezone", "zone2", -1);
		view.invokeOperation("save");
		// Choosing zone2 while db1 is selected is refused.
		assertEquals("tip: 请确认归档库是否存在。", lastMessage(view));
		view.edit("databasezone", "zone1", -1);
		// Tips match the numbers by index: the hyphen breaks the letters, digits and underscore
		// rule, and MSG_ARCHIVE_9 is already taken.
		List<String> tips = Arrays.asList("tip: 归档服务编码只允许英文字母、数字和下划线的组合方式，请调整后再保存", "tip: 编码已存在，请调整后再保存。");
		String[] numbers = { "MSG-1", "MSG_ARCHIVE_9" };
		for (int i = 0; i < numbers.length; i++) {
			view.edit("number", numbers[i], -1);
			view.invokeOperation("save");
			assertEquals(tips.get(i), lastMessage(view));
		}
		// Every refused save leaves only the pre-inserted row.
		assertEquals(1, DB.query("select fid from t_wf_archiveservice").size());
	}

	@Test
	public void savedServiceLocksFieldsByState() {
		DB.update("insert into t_wf_archiveservice (fid, fnumber, farchiveentity, fdatabase, farchivedaterangelist, fstate)"
				+ " values (7, 'A', 'wf_hiprocinst', 'db1', '2019 ~ 2019', 'archiveing'), (8, 'B', 'wf_hiprocinst', 'db1', '2019 ~ 2019', 'archiveok')");
		FormView running = open(7L);
		assertFalse(running.isEnabled("database"));
		assertFalse(running.isEnabled("archivedatascan"));
		// isEnabled gives null for save on the archiving service but false on the finished one.
		assertNull(running.isEnabled("save"));
		assertFalse(open(8L).isEnabled("save"));
	}

	@Test
	public void addedZoneIsCreatedOnSave() {
		FormView view = openFilled();
		view.edit("database", null, -1);
		view.click("adddbzone");
		assertEquals("tip: 请选择物理库。", lastMessage(view));
		view.edit("database", "db2", -1);
		view.click("adddbzone");
		FormView.current().returnTo("addDatabaseZoneMsgCallBack", "Zone New");
		// Returning a name from the add dialog sets the zone field to the marker value
		// addCustomDbZone until the save.
		assertEquals("addCustomDbZone", view.getModel().getValue("databasezone"));
		view.invokeOperation("save");
		// Saving creates the zone on db2 in group wf_archives_dbgroup and stores its number on the
		// service.
		Map<String, Object> zone = DB.query("select fnumber, fdatabase, fgroup from t_bos_archi_dbzone where fname = 'Zone New'").get(0);
		assertEquals("db2", zone.get("fdatabase"));
		assertEquals("wf_archives_dbgroup", zone.get("fgroup"));
		assertEquals(zone.get("fnumber"), DB.query("select fdatabasezone from t_wf_archiveservice").get(0).get("fdatabasezone"));
	}

	@Test
	public void editedNoticeReplacesTheMessage() {
		FormView view = open(null);
		String message = (String) view.getModel().getValue("archivemsg");
		view.click("archivemsg");
		// The notice editor receives the current message as msgData, and the JSON it returns
		// replaces archivemsg.
		assertEquals(message, view.getShownForms().get(0).getCustomParam("msgData"));
		FormView.current().returnTo("archiveMsgCallBack", "{\"msgChannels\":\"sms\"}");
		assertEquals("{\"msgChannels\":\"sms\"}", view.getModel().getValue("archivemsg"));
	}
}
