/*
 * Checks the email, DingTalk, Yunzhijia, SMS and message-centre handlers against fixture users,
 * open ids and channel configs. Handlers are built with an empty JSON config and driven through
 * createToDo, dealToDo and sendMessage with a shared context for instance 9 of entity bill.
 * Results are read from the per-channel outbox and the to-do tables. The failure helper turns an
 * expected WFMessageServiceException into its message.
 */
package kd.bos.workflow.engine.msg.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.db.DB;
import kd.bos.host.Outbox;
import kd.bos.message.channel.cache.MsgServiceCache;
import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.info.ToDoInfo;
import kd.bos.workflow.exception.WFMessageServiceException;

public class ServiceHandlersTest {

	@Before
	public void setUp() {
		// Each test starts from these tables only, so outbox indexes and row counts count from
		// zero.
		for (String table : new String[] { "t_bos_user", "t_msg_useropenid", "t_msg_channel", "t_msg_outbox", "t_wf_dingtodo",
				"t_wf_dingtpl", "t_wf_yzjtodo" }) {
			DB.update("delete from " + table);
		}
		// User 3 is disabled (fenable '0') and user 2 has no phone; only the email addresses are
		// checked below.
		DB.update("insert into t_bos_user (fid, fenable, fphone, femail) values (1, '1', '1381', 'a@mail.test'), (2, '1', null, 'b@mail.test'),"
				+ " (3, '0', '1383', 'c@mail.test')");
		// User 2 has no row with 2 in the second column, and the DingTalk send to user 2 is
		// refused with "dinguserid is blank".
		DB.update("insert into t_msg_useropenid values (1, 2, 'd1', null), (1, 1, 'y1', 'e1'), (2, 1, 'y2', 'e2')");
		DB.update("insert into t_msg_channel (fid, fnumber, fconfig) values (1, 'dingding', '{\"agentid\":\"a\"}'),"
				+ " (2, 'yunzhijia', '{\"msgDomain\":\"http://yzj.test/ierp\"}')");
		// The handlers read channel settings through this cache, so it is refreshed after the
		// channel rows are inserted.
		MsgServiceCache.refreshMsgChannelCacheInfo("dingding", false);
		MsgServiceCache.refreshMsgChannelCacheInfo("yunzhijia", false);
	}

	/**
	 * Generic so that callers get back the concrete handler type without a cast.
	 */
	private static <T extends AbstractServiceHandler> T handler(T handler) {
		handler.setConfig(JSON.parseObject("{}"));
		return handler;
	}

	/**
	 * With no user ids it builds the task reference that dealToDo uses.
	 */
	private static ToDoInfo todo(long taskId, Long... userIds) {
		ToDoInfo todo = new ToDoInfo();
		todo.setTaskId(taskId);
		todo.setTitle("Approve");
		todo.setContent("Please approve");
		todo.setUrl("http://localhost:8080/ierp/a.html");
		todo.setUserIds(Arrays.asList(userIds));
		return todo;
	}

	private static MessageInfo message(String content, Long... userIds) {
		MessageInfo message = new MessageInfo();
		message.setTitle("Audited");
		message.setContent(content);
		message.setUserIds(Arrays.asList(userIds));
		return message;
	}

	private static MessageContext ctx() {
		MessageContext ctx = new MessageContext();
		ctx.setProcessInstanceId(9L);
		ctx.setStartUserId(1L);
		ctx.setEntityNumber("bill");
		ctx.setEntityName("Bill");
		return ctx;
	}

	/**
	 * A send that returns normally fails the test through fail("not refused").
	 */
	private static String failure(Runnable send) {
		try {
			send.run();
		} catch (WFMessageServiceException e) {
			return e.getMessage();
		}
		fail("not refused");
		return null;
	}

	@Test
	public void emailGoesToEnabledRecipientsOnlyWithCopiesAndABlankMessageIsRefused() {
		EmailServiceHandler email = handler(new EmailServiceHandler());
		email.createToDo(ctx(), todo(5, 1L, 3L));
		MessageInfo message = message("Done", 1L, 2L);
		// The emailCR parameter adds copy addresses, shown after "cc" in the receiver column.
		message.getParams().put("emailCR", Arrays.asList("boss@mail.test"));
		email.sendMessage(ctx(), message);
		List<Map<String, Object>> sent = Outbox.of("email");
		assertEquals("[a@mail.test]", sent.get(0).get("freceiver"));
		assertEquals("[a@mail.test, b@mail.test] cc [boss@mail.test]", sent.get(1).get("freceiver"));
		// Content made only of a space counts as blank and is refused.
		assertTrue(failure(() -> email.sendMessage(ctx(), message(" ", 1L))).contains("消息内容为空"));
	}

	@Test
	public void dingTalkCreatesDealsAndSendsALinkButNotToAUserWithoutOpenId() {
		DingdingServiceHandler ding = handler(new DingdingServiceHandler());
		ding.createToDo(ctx(), todo(6, 1L));
		ding.dealToDo(ctx(), todo(6));
		// Creating and then dealing task 6 leaves its DingTalk to-do in state done and one
		// template row for entity bill.
		assertEquals("done", DB.query("select fstate from t_wf_dingtodo where ftaskid = 6").get(0).get("fstate"));
		assertEquals(1, DB.query("select * from t_wf_dingtpl where fentitynumber = 'bill'").size());
		MessageInfo link = message("Done", 1L);
		link.setMobContentUrl("http://localhost:8080/ierp/m.html");
		ding.sendMessage(ctx(), link);
		// Setting a mobile content URL makes the third DingTalk outbox row a link message.
		assertEquals("link message", Outbox.of("dingding").get(2).get("faction"));
		assertTrue(failure(() -> ding.sendMessage(ctx(), message("Done", 2L))).contains("dinguserid is blank"));
	}

	@Test
	public void yunzhijiaRewritesTheDomainDealsAndSendsPerCompany() {
		YunzhijiaServiceHandler yzj = handler(new YunzhijiaServiceHandler());
		ToDoInfo todo = todo(7, 1L, 2L);
		todo.setNotifyType("yunzhijia");
		yzj.createToDo(ctx(), todo);
		assertTrue(((String) Outbox.of("yunzhijia").get(0).get("fcontent")).endsWith("http://yzj.test/ierp/a.html"));
		yzj.dealToDo(ctx(), todo(7));
		// Dealing task 7 marks the rows of both users 1 and 2 as DEAL.
		assertEquals(2, DB.query("select * from t_wf_yzjtodo where fstate = 'DEAL'").size());
		yzj.sendMessage(ctx(), message("Done", 1L, 2L));
		// After the create and the two-user message, the Yunzhijia outbox holds four rows in
		// total.
		assertEquals(4, Outbox.of("yunzhijia").size());
	}

	@Test
	public void smsIsRefusedByTheLicenceAndTheMessageCentreOnlyAnswersWhenNotSaving() {
		SMSServiceHandler sms = handler(new SMSServiceHandler());
		// Both the to-do path and the message path are refused with the same licence text.
		assertEquals("发送短信失败！客户没有购买短信服务的产品许可，请联系管理员。", failure(() -> sms.createToDo(ctx(), todo(8, 1L))));
		assertEquals("发送短信失败！客户没有购买短信服务的产品许可，请联系管理员。", failure(() -> sms.sendMessage(ctx(), message("Done", 1L))));
		MessageInfo message = message("Done", 1L);
		// With noSaveMessage set, the message-centre handler only records "[title]-[content] not
		// save InnerMsg" in sendResult.
		message.getParams().put("noSaveMessage", true);
		handler(new MCenterServiceHandler()).sendMessage(ctx(), message);
		assertEquals("[Audited]-[Done] not save InnerMsg", message.getParams().get("sendResult"));
	}
}
