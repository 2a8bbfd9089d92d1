/*
 * Checks the business-event form plugin through a simulated FormView. It covers number and name
 * derivation, parameter picking, save validation, locking of subscribed events and the return-type
 * dialog. Setup empties the event tables and registers entity sal_order in app sal. The
 * businessObjectEvent helper opens a new event, picks the entity and returns the operation audit
 * from the operation dialog. Later tests start from that helper.
 */
package kd.bos.bec.event.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.db.DB;
import kd.bos.mvc.form.FormView;

public class BusinessEventModelPluginTest {

	@Before
	public void setUp() {
		for (String table : new String[] { "t_bos_formmeta", "t_evt_event", "t_evt_event_config", "t_evt_subscription" }) {
			DB.update("delete from " + table);
		}
		// The fname and fbizappid of this row become the name prefix 销售订单 and the source sal.
		DB.update("insert into t_bos_formmeta (fid, fnumber, fname, fbizappid) values (11, 'sal_order', '销售订单', 'sal')");
	}

	private static FormView open(Object pk) {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("evt_event");
		parameter.setPkId(pk);
		// A null key opens the form to add a new event; any other key opens the saved event for
		// editing.
		parameter.setBillStatus(pk == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
		return FormView.open(parameter);
	}

	private static FormView businessObjectEvent() {
		FormView view = open(null);
		view.edit("type", BusinessEventModelPlugin.COSMIC, -1);
		view.edit("entity", "sal_order", -1);
		view.click("operation");
		// FormView.current() is the operation dialog opened by the click, and returnTo hands the
		// picked operation back to the event form's operationCallBack.
		FormView.current().returnTo("operationCallBack", JSONObject.parseObject("{\"name\":\"审核\",\"number\":\"audit\"}"));
		return view;
	}

	@Test
	public void entityAndOperationMakeTheNumberAndName() {
		FormView view = open(null);
		view.edit("type", BusinessEventModelPlugin.COSMIC, -1);
		view.click("operation");
		// Clicking operation before an entity is chosen opens nothing and only shows a tip.
		assertEquals(Arrays.asList("tip: 请先选择业务对象。"), view.getMessages());
		view = businessObjectEvent();
		assertEquals("wf_formoperation", view.getShownForms().get(0).getFormId());
		// Number and numberview are entity.operation, and the name joins the entity's fname with
		// the operation name.
		assertEquals("sal_order.audit", view.getModel().getValue("number"));
		assertEquals("sal_order.audit", view.getModel().getValue("numberview"));
		assertEquals("销售订单.审核", view.getModel().getValue("name"));
		assertEquals("sal", view.getModel().getValue("source"));
	}

	@Test
	public void customTypeTakesTheShownNumberAndShowsTips() {
		FormView view = open(null);
		view.edit("type", "custom", -1);
		view.edit("numberview", "my_evt", -1);
		// For a custom event the number is copied from whatever is typed into numberview.
		assertEquals("my_evt", view.getModel().getValue("number"));
		assertTrue(view.isVisible("alltipsflex"));
		// Closing the tips hides textmessage and shows the showtips link.
		view.click("closetips");
		assertFalse(view.isVisible("textmessage"));
		assertTrue(view.isVisible("showtips"));
	}

	@Test
	public void pickedParametersReplaceTheOthersButNotCustomCodes() {
		FormView view = businessObjectEvent();
		view.itemClick("btnselect");
		FormView.current().returnTo("eventConfigCallback", "[{\"propertyname\":\"a\",\"propertynumber\":\"a\"}]");
		view.itemClick("btnnew");
		// Row 1 is a hand-added parameter with code b, next to the picked row a at index 0.
		view.edit("confignumber", "b", 1);
		view.itemClick("btnselect");
		// The second pick drops the unpicked a, keeps the custom b and rejects the picked b as a
		// duplicate, leaving rows b and c and one failure reported for b.
		FormView.current().returnTo("eventConfigCallback",
				"[{\"propertyname\":\"c\",\"propertynumber\":\"c\"},{\"propertyname\":\"b\",\"propertynumber\":\"b\"}]");
		assertEquals(Arrays.asList("b", "c"), Arrays.asList(view.getModel().getValue("confignumber", 0),
				view.getModel().getValue("confignumber", 1)));
		assertEquals("tip: 失败1条:编码 b已存在", view.getMessages().get(0));
	}

	@Test
	public void aNewEventIsOfABusinessObjectWhoseItemsNeedTheObject() {
		FormView view = open(null);
		view.itemClick("btnnew");
		// A new event defaults to the business-object type, so adding a row without an entity adds
		// nothing and shows the same tip.
		assertEquals(0, view.getModel().getEntryRowCount("config"));
		assertEquals(Arrays.asList("tip: 请先选择业务对象。"), view.getMessages());
	}

	@Test
	public void savedEventHasItsRowsAndTellsTheParent() {
		FormView view = businessObjectEvent();
		view.itemClick("btnselect");
		FormView.current().returnTo("eventConfigCallback", "[{\"propertyname\":\"a\",\"propertynumber\":\"amount\"}]");
		// Saving writes the event and its parameter rows and posts the success message to the
		// parent view.
		view.invokeOperation("save");
		assertEquals("sal_order.audit", DB.query("select fnumber from t_evt_event").get(0).get("fnumber"));
		assertEquals("amount", DB.query("select fconfignumber from t_evt_event_config").get(0).get("fconfignumber"));
		assertTrue(view.getParentView().getMessages().contains("success: 保存成功"));
	}

	@Test
	public void badSavesAreCancelled() {
		DB.update("insert into t_evt_event (fid, fnumber, fnumberview, ftype) values (21, 'taken', 'taken', 'custom')");
		DB.update("insert into t_evt_event (fid, fnumber, fnumberview, ftype, fispreinsdata) values (22, 'pre', 'pre', 'custom', true)");
		FormView view = open(null);
		view.edit("type", "custom", -1);
		// "1abc" fails the rule that the code starts with a letter, and "taken" matches an
		// existing event.
		for (String number : new String[] { "1abc", "taken" }) {
			view.edit("numberview", number, -1);
			view.invokeOperation("save");
		}
		view.edit("numberview", "fresh", -1);
		view.itemClick("btnnew");
		// appId is a built-in variable, so it cannot be a parameter code.
		view.edit("confignumber", "appId", 0);
		view.invokeOperation("save");
		// Preset event 22 cannot be saved; its tip goes to that form, and the table still holds
		// only the two inserted rows.
		open(22L).invokeOperation("save");
		assertEquals(2, DB.query("select fid from t_evt_event").size());
		List<String> messages = view.getMessages();
		assertEquals(Arrays.asList("tip: 事件编码请使用字母、数字、下划线的组合方式，且必须以字母开头。", "tip: 事件编码已存在。",
				"tip: [appId]为内置变量，不能作为事件参数的编码"), messages);
		assertTrue(FormView.current().getMessages().contains("tip: 预制事件不允许修改。"));
	}

	@Test
	public void subscribedEventOpensLockedAndDoesNotSave() {
		DB.update("insert into t_evt_event (fid, fnumber, fnumberview, ftype) values (22, 'sub', 'sub', 'custom')");
		DB.update("insert into t_evt_subscription (fid, fnumber, fevent, feventnumber) values (31, 'sub.s', 22, 'sub')");
		FormView view = open(22L);
		// The parameter entry is disabled on open. The tip is shown once on open and once on save,
		// which makes two messages.
		assertEquals(false, view.isEnabled("config"));
		view.invokeOperation("save");
		assertEquals(Arrays.asList("tip: 已订阅事件不允许修改。", "tip: 已订阅事件不允许修改。"), view.getMessages());
	}

	@Test
	public void returnTypeDialogChecksAndReturnsToTheRow() {
		FormView view = businessObjectEvent();
		view.itemClick("btnnew");
		// Clicking a row's description cell opens the return-type dialog for that row.
		view.cellClick("config", "configdescription", 0);
		FormView dialog = FormView.current();
		dialog.click("btnok");
		dialog.edit("type", "enum", -1);
		// With no type the dialog asks for a result type, and with enum it asks for the list
		// result set; DynamicObject then needs an entity.
		dialog.click("btnok");
		assertEquals(Arrays.asList("tip: 请选择返回结果类型。", "tip: 请填写列表结果集。"), dialog.getMessages());
		dialog.edit("type", "DynamicObject", -1);
		dialog.click("btnok");
		assertEquals("tip: 请选择实体。", dialog.getMessages().get(2));
		dialog.edit("entityid", "sal_order", -1);
		dialog.click("btnok");
		// The chosen type comes back as JSON holding entityid, the description names the entity
		// type, and the dialog is closed.
		JSONObject type = (JSONObject) view.getModel().getValue("configtype", 0);
		assertEquals("sal_order", type.get("entityid"));
		assertEquals("返回结果类型为:实体", view.getModel().getValue("configdescription", 0));
		assertEquals(view, FormView.current());
	}
}
