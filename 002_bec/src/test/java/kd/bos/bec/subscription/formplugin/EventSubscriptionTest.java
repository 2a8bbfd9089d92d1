/*
 * Checks the event subscription list and form: the cached set of subscribed event numbers,
 * copying, number derivation, the duplicate-service confirm and save validation. Setup creates
 * events ev and wf.AfterCreateMessageEvent, services svc (with config form) and sendMsg, and two
 * disabled subscriptions on ev. It also gives user 7 two permission rows and clears the cached
 * set.
 */
package kd.bos.bec.subscription.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public class EventSubscriptionTest {

	@Before
	public void setUp() {
		for (String table : new String[] { "t_bos_formmeta", "t_evt_event", "t_evt_service", "t_evt_subscription", "t_perm_userperm" }) {
			DB.update("delete from " + table);
		}
		DB.update("insert into t_bos_formmeta (fid, fnumber) values (12, 'evt_svcconfig')");
		DB.update("insert into t_evt_event (fid, fnumber, fnumberview, fname, ftype) values (21, 'ev', 'ev', 'E', 'custom'),"
				+ " (22, 'wf.AfterCreateMessageEvent', 'wf.AfterCreateMessageEvent', 'M', 'custom')");
		DB.update("insert into t_evt_service (fid, fnumber, fname, fconfig) values (51, 'svc', 'S', 12), (52, 'sendMsg', 'Msg', null)");
		DB.update("insert into t_evt_subscription (fid, fnumber, fevent, fservice, feventnumber, fstatus) values"
				+ " (41, 'ev.svc', 21, 51, 'ev', '0'), (42, 'ev.other', 21, 52, 'ev', '0')");
		// User 7 holds both rows, while user 8 has none until copyNeedsPermissionsAndOneRow adds
		// one.
		DB.update("insert into t_perm_userperm values (7, 'evt_subscription', '47156aff000000ac'), (7, 'evt_subscription', '4715a0df000000ac')");
		RequestContext.get().setUserId("7");
		// Clearing the set keeps each test's cache assertions independent of earlier tests.
		cached().clear();
	}

	/**
	 * The set of event numbers in the workflow cache group; it stays in step with enabled
	 * subscriptions.
	 */
	private static Set<String> cached() {
		return DistributeSessionlessCache.getSetValues("workflow", "1.evt.cacheEvent.defaultGroup");
	}

	private static FormView open(Object pk) {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("evt_subscription");
		parameter.setPkId(pk);
		return FormView.open(parameter);
	}

	@Test
	public void listKeepsTheCachedEventsInStep() {
		ListView list = new ListView("evt_subscription");
		// Enabling 41 and 42 puts ev in the cache, and ev stays while either subscription of ev
		// remains.
		list.select(Arrays.asList(41L, 42L));
		list.invokeOperation("enable");
		assertEquals(Collections.singleton("ev"), cached());
		list.select(Arrays.asList(41L));
		list.invokeOperation("disable");
		assertEquals(Collections.singleton("ev"), cached());
		// The delete item is clicked before each delete, as the list expects.
		list.itemClick("bardelete");
		list.invokeOperation("delete");
		assertEquals(Collections.singleton("ev"), cached());
		list.select(Arrays.asList(42L));
		list.itemClick("bardelete");
		list.invokeOperation("delete");
		// Deleting 42, the last subscription of ev, empties the cached set.
		assertTrue(cached().isEmpty());
	}

	@Test
	public void copyNeedsPermissionsAndOneRow() {
		ListView list = new ListView("evt_subscription");
		list.itemClick("duplicate");
		list.select(Arrays.asList(41L, 42L));
		list.itemClick("duplicate");
		RequestContext.get().setUserId("8");
		list.itemClick("duplicate");
		DB.update("insert into t_perm_userperm values (8, 'evt_subscription', '47156aff000000ac')");
		list.select(Arrays.asList(41L));
		list.itemClick("duplicate");
		// Copy needs exactly one selected row and both permission rows: user 8 with none is
		// refused copy, and with one row it is refused modify.
		assertEquals(Arrays.asList("tip: 请选择一条数据。", "tip: 请只选择一条要复制的订阅记录。", "tip: 您没有复制订阅的权限。",
				"tip: 您没有修改订阅的权限。"), list.getMessages());
	}

	@Test
	public void copiesAreNumberedAfterTheSourceAndRefreshTheList() {
		ListView list = new ListView("evt_subscription");
		list.select(Arrays.asList(41L));
		list.itemClick("duplicate");
		FormView copy = FormView.current();
		// A copy takes the source number plus "_copy".
		assertEquals("ev.svc_copy", copy.getModel().getValue("number"));
		copy.invokeOperation("save");
		copy.confirm("existSubscriptionConfirm", MessageBoxResult.Yes);
		// Saving the copy asks to confirm the duplicate service; answering yes saves it, and the
		// copySubscription return refreshes the list to three rows.
		copy.returnTo("copySubscription", null);
		assertEquals(3, list.getRows().size());
		DB.update("insert into t_evt_subscription (fid, fnumber, fevent, fservice) values (43, 'ev.svc_copy.b', 21, 51)");
		list.select(Arrays.asList(41L));
		list.itemClick("duplicate");
		// With ev.svc_copy and ev.svc_copy.b present, the next copy is numbered ev.svc_copy1.
		assertEquals("ev.svc_copy1", FormView.current().getModel().getValue("number"));
	}

	@Test
	public void formMakesTheNumberOpensDialogsAndSaves() {
		FormView view = open(null);
		view.edit("service", "svc", -1);
		view.click("serviceconfig");
		view.edit("event", "ev", -1);
		view.click("serviceconfig");
		view.edit("service", "svc", -1);
		// Once both event and service are set, the number becomes event.service.
		assertEquals("ev.svc", view.getModel().getValue("number"));
		view.click("serviceconfig");
		// The service config dialog hands back {"a":1}, which the save stores in fserviceconfig.
		FormView.current().returnTo("configCloseCallBack", JSONObject.parseObject("{\"a\":1}"));
		view.edit("number", "ev.svc2", -1);
		view.invokeOperation("save");
		// Answering no to the duplicate-service confirm saves nothing; answering yes saves the row
		// and caches ev.
		view.confirm("existSubscriptionConfirm", MessageBoxResult.No);
		assertEquals(2, DB.query("select fid from t_evt_subscription").size());
		view.confirm("existSubscriptionConfirm", MessageBoxResult.Yes);
		assertEquals("{\"a\":1}", DB.query("select fserviceconfig from t_evt_subscription where fnumber = 'ev.svc2'").get(0)
				.get("fserviceconfig"));
		assertEquals(Collections.singleton("ev"), cached());
		assertEquals(Arrays.asList("tip: 请先选取事件。", "tip: 请先选中要订阅的事件。", "tip: 请先选中要执行的服务。",
				"confirm (existSubscriptionConfirm): 当前所选事件已存在相同服务的订阅，是否继续保存？"), view.getMessages());
	}

	@Test
	public void badNumbersAndBindingsAreNotSaved() {
		FormView view = open(null);
		view.edit("event", "ev", -1);
		view.edit("service", "sendMsg", -1);
		view.edit("event", "wf.AfterCreateMessageEvent", -1);
		// The codes are: a bad first character, 81 characters against the 80 limit, an existing
		// number, and a valid code.
		for (String number : new String[] { "1abc", String.join("", Collections.nCopies(81, "a")), "ev.svc", "ok" }) {
			view.edit("number", number, -1);
			view.invokeOperation("save");
		}
		// None of the four saves adds a row; binding the message event to the sendMsg service
		// draws its own tip alongside the number tips.
		assertEquals(2, DB.query("select fid from t_evt_subscription").size());
		assertEquals(Arrays.asList("tip: 订阅编码请使用字母、数字、下划线或点的组合方式，且必须以字母开头。",
				"tip: 不支持消息事件和发送消息服务的绑定，请重新设置。", "tip: 订阅编码长度不能超过80个字符。",
				"tip: 不支持消息事件和发送消息服务的绑定，请重新设置。", "tip: 您输入的编码已存在，请重新输入。",
				"tip: 不支持消息事件和发送消息服务的绑定，请重新设置。"), view.getMessages());
	}

	@Test
	public void changingTheServiceOfASavedSubscriptionKeepsTheEventInTheNumber() {
		FormView view = open(41L);
		view.edit("service", "sendMsg", -1);
		// On a saved subscription, changing the service rebuilds the number with the event part
		// kept: ev.sendMsg.
		assertEquals("ev.sendMsg", view.getModel().getValue("number"));
	}
}
