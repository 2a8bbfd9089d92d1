/*
 * Checks the message utility and the message centre service against the tables MessageTestSupport
 * resets before each test. Saving creates one receiver row per user and raises per-user counts,
 * read-state changes touch only the given user's rows, and deletes move rows to history for one
 * user or for all. List and count queries must agree under both settings of a configuration flag,
 * and a stored message must convert back into a MessageInfo.
 */
package kd.bos.workflow.message.service.util;

import static kd.bos.workflow.message.service.MessageTestSupport.counts;
import static kd.bos.workflow.message.service.MessageTestSupport.message;
import static kd.bos.workflow.message.service.MessageTestSupport.printed;
import static kd.bos.workflow.message.service.MessageTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.message.api.IMessageCenterService;
import kd.bos.workflow.message.api.SmsUsingQuantities;
import kd.bos.workflow.message.service.MessageTestSupport;
import kd.bos.workflow.service.impl.ServiceFactory;

public class MessageOperateUtilsTest {
	/**
	 * Taken from the factory by name, so saves and some read-state changes go through the service
	 * as well as the static utility.
	 */
	private final IMessageCenterService service = (IMessageCenterService) ServiceFactory.getService("MessageCenterService");

	@Before
	public void setUp() {
		MessageTestSupport.reset();
	}

	/**
	 * Renders each receiver row of the message, ordered by user id, as
	 * user:readstate:terminalway:hasReadTime; for example a row read on mobile prints
	 * 11:read:mobile:true, and a message with no rows prints [].
	 */
	private static String receivers(long messageId) {
		List<String> found = new ArrayList<>();
		for (Map<String, Object> row : rows("select freceiverid, freadstate, fterminalway, freadtime is not null r"
				+ " from t_wf_msgreceiver where fmessageid = ? order by freceiverid", messageId)) {
			found.add(row.get("freceiverid") + ":" + row.get("freadstate") + ":" + row.get("fterminalway") + ":" + row.get("r"));
		}
		return found.toString();
	}

	@Test
	public void savedMessageHasOneUnreadReceiverPerUserAndCountsGoUp() {
		// User 11 is passed twice but gets one row; both rows start unread with no terminal way
		// and no read time.
		service.saveMessage(message(501, "mcenter", 11L, 12L, 11L));
		assertEquals("[11:unread:null:false, 12:unread:null:false]", receivers(501));
		assertEquals("Please approve", rows("select l.fcontent_summary from t_wf_msgreceiver r join t_wf_msgreceiver_l l"
				+ " on l.fid = r.fid where r.freceiverid = 11").get(0).get("fcontent_summary"));
		assertEquals(21L, rows("select ftype from t_wf_message where fid = 501").get(0).get("ftype"));
		MessageInfo toAll = message(502, "mcenter");
		// A to-all message with no user ids still gets rows for users 11 and 12.
		toAll.setToAll(true);
		service.saveMessage(toAll);
		assertEquals("[11:unread:null:false, 12:unread:null:false]", receivers(502));
		// Two unread messages give user 11 the pair 2/2, while user 13, who received nothing, has
		// no count row.
		assertEquals("2/2", counts(11));
		assertEquals("none", counts(13));
	}

	@Test
	public void messageThatCannotBeSavedFailsAndCountsNothing() {
		MessageInfo message = message(501, "mcenter", 11L);
		// A 201-character tag makes the save throw, and no receiver rows or counts are left
		// behind.
		message.setTag(String.join("", Collections.nCopies(201, "t")));
		assertThrows(IllegalStateException.class, () -> service.saveMessage(message));
		assertEquals("[]", receivers(501));
		assertEquals("none", counts(11));
	}

	@Test
	public void readStateChangesOnlyTheUsersRowsAndCounts() {
		service.saveMessage(message(501, "mcenter", 11L, 12L));
		service.saveMessage(message(502, "mcenter", 11L, 12L));
		DB.update("insert into t_msg_channel (fid, fnumber, fenable) values (31, 'yunzhijiaup', true)");
		// String ids and a string user id are accepted; with an enabled channel row present, the
		// call prints a read event that lists both ids.
		assertTrue(printed(() -> MessageOperateUtils.setMessageReadState(Arrays.asList("501", "502"), "read", "11", "mobile"))
				.contains("event channelmsgreadevent: {\"msgIds\":\"[501, 502]\"}"));
		assertEquals("[11:read:mobile:true, 12:unread:null:false]", receivers(501));
		assertEquals("2/0", counts(11));
		// Marking a message unread with a null terminal way clears the read time and records
		// mcenter as the way, as the 502 row below shows.
		MessageOperateUtils.setMessageReadState(Arrays.asList("502"), "unread", 11L, null);
		MessageOperateUtils.setMessageReadState(Arrays.asList("501"), "delete", 11L, null);
		assertEquals("[11:unread:mcenter:false, 12:unread:null:false]", receivers(502));
		// 502 is unread again and 501 is in the delete state, so both parts of user 11's pair drop
		// to 1; user 12's pair is unchanged.
		assertEquals("1/1", counts(11));
		assertEquals("2/2", counts(12));
		service.setMsgReadStateAndTerminalWay(501L, 12L, "sms");
		assertEquals("[11:delete:mcenter:false, 12:read:sms:true]", receivers(501));
	}

	@Test
	public void readStateOfNoIdsOrUnknownIdsChangesNothing() {
		service.saveMessage(message(501, "mcenter", 11L));
		MessageOperateUtils.setMessageReadState(Collections.emptyList(), "read", 11L, null);
		MessageOperateUtils.setMessageReadState(Arrays.asList("999"), "read", 11L, null);
		assertEquals("[11:unread:null:false]", receivers(501));
	}

	@Test
	public void deleteMovesTheUsersRowsOrAllToHistory() {
		service.saveMessage(message(501, "mcenter", 11L, 12L));
		service.saveMessage(message(502, "mcenter", 11L));
		MessageInfo toAll = message(503, "mcenter");
		toAll.setToAll(true);
		service.saveMessage(toAll);
		// Deleting for user 11 returns the requested ids under data and moves only that user's
		// receiver rows to history.
		assertEquals(Arrays.asList(501L, 502L), MessageOperateUtils.deleteMessageData(new ArrayList<>(Arrays.asList(501L, 502L)), 11L).get("data"));
		assertEquals("[12:unread:null:false]", receivers(501));
		// 502 had no other receiver, so the message itself leaves t_wf_message; 501 stays because
		// user 12 still holds it.
		assertEquals(Arrays.asList(501L), ids("select fid from t_wf_message where fid < 503"));
		assertEquals(Arrays.asList(501L, 502L), ids("select fmessageid from t_wf_hireceiver order by 1"));
		MessageOperateUtils.deleteMessageData(new ArrayList<>(Arrays.asList(501L, 503L)), null);
		assertEquals(Collections.emptyList(), ids("select fid from t_wf_message"));
		assertEquals(Collections.emptyList(), ids("select fid from t_wf_msgreceiver"));
		assertEquals(Arrays.asList(501L, 502L, 503L), ids("select fid from t_wf_himessage order by 1"));
		// Five history receivers: user 11's rows of 501 and 502 from the first delete, then user
		// 12's row of 501 and both rows of 503.
		assertEquals(5, ids("select fid from t_wf_hireceiver").size());
		assertEquals("0/0", counts(11));
		assertEquals("0/0", counts(12));
	}

	@Test
	public void deleteOfNoIdsOrUnknownIdsIsRefused() {
		// Refusals come back as text under the message key rather than as an exception.
		assertEquals("消息ID集合不能为空", MessageOperateUtils.deleteMessageData(new ArrayList<>(), 11L).get("message"));
		assertEquals("消息不存在", MessageOperateUtils.deleteMessageData(new ArrayList<>(Arrays.asList(999L)), 11L).get("message"));
	}

	/**
	 * Takes the first value of each row map, so it is meant for selects of a single column.
	 */
	private static List<Object> ids(String sql) {
		List<Object> ids = new ArrayList<>();
		rows(sql).forEach(row -> ids.add(row.values().iterator().next()));
		return ids;
	}

	@Test
	public void listAndCountOnBothQueries() {
		// A different title keeps 501 out of the Title% filter, and reading 503 keeps it out of
		// the unread filter, so 502 alone matches.
		MessageInfo other = message(501, "mcenter", 12L);
		other.setTitle("Meeting");
		service.saveMessage(other);
		service.saveMessage(message(502, "mcenter", 12L));
		service.saveMessage(message(503, "mcenter", 12L));
		MessageOperateUtils.setMessageReadState(Arrays.asList("503"), "read", 12L, null);
		Map<String, Map<String, List<Object>>> filter = new HashMap<>();
		// sqlFilters maps an SQL fragment on alias b to its parameter list.
		filter.put("sqlFilters", Collections.singletonMap(" and b.ftitle like ?", Arrays.asList((Object) "Title%")));
		for (String complete : new String[] { "false", "true" }) {
			// The same assertions run with the flag false and then true, so both settings must
			// give the same rows and counts.
			DB.update("merge into t_wf_configcenter key (fkey) values ('wf.repaireMsgReceiverComplete', ?)", complete);
			DynamicObjectCollection rows = MessageOperateUtils.getMessageData(0, 10, "12", "er_bill", 21L, "unread", filter,
					"a.fid asc");
			assertEquals(1, rows.size());
			assertEquals(502L, rows.get(0).get("id"));
			assertEquals("unread", rows.get(0).get("readstate"));
			assertEquals(1L, MessageOperateUtils.getMessageDataCount("12", "er_bill", 21L, "unread", filter));
			assertEquals(3L, MessageOperateUtils.getMessageDataCount("12", null, null, null, null));
			// With no order given, the first row of a one-row page is 503, the last message saved.
			assertEquals(503L, MessageOperateUtils.getMessageData(0, 1, "12", null, null, null, new HashMap<>(), null).get(0).get("id"));
		}
	}

	@Test
	public void smsTotalIsTheLatestQuantityOnceTheRepairHasFinished() {
		DB.update("delete from t_wf_repairtask");
		DB.update("delete from t_wf_smsusingquantity");
		// Two quantity rows with different dates; the assertions below expect 1200, not the 500 of
		// the earlier row.
		DB.update("insert into t_wf_smsusingquantity values (1, 'd@f*g:MTIwMA==', '2027-12-31 00:00:00'), (2, '500', '2026-01-01 00:00:00')");
		DB.update("insert into t_wf_repairtask (fid, fnumber, fstate) values (3, 'hiSmsNumberCalculate', 'RUNNING')");
		assertEquals(Long.valueOf(0), MessageOperateUtils.getSmsUsingQuantitySummary().getTotalSum());
		// Once the repair task is FINISHED, the summary reports 1200 as both the total and the
		// success sum, where it gave 0 while RUNNING.
		DB.update("update t_wf_repairtask set fstate = 'FINISHED'");
		SmsUsingQuantities quantities = MessageOperateUtils.getSmsUsingQuantitySummary();
		assertEquals(Long.valueOf(1200), quantities.getTotalSum());
		assertEquals(Long.valueOf(1200), quantities.getSuccessSum());
	}

	@Test
	public void storedMessageIsRebuilt() {
		MessageInfo message = message(501, "mcenter", 11L);
		message.setSenderId(12L);
		message.getParams().put("bizKey", "b1");
		service.saveMessage(message);
		DynamicObject stored = BusinessDataServiceHelper.loadSingle(501L, "wf_msg_message");
		// Title, sender, parameters and notify type come back from the stored entity, but the
		// receiver ids do not.
		MessageInfo rebuilt = MessageOperateUtils.db2MessageInfoConverter(stored);
		assertEquals(Long.valueOf(501), rebuilt.getId());
		assertEquals("Title 501", rebuilt.getMessageTitle().getLocaleValue());
		assertEquals("Wang", rebuilt.getMessageSenderName().getLocaleValue());
		assertEquals(Long.valueOf(12), rebuilt.getSenderId());
		assertEquals("b1", rebuilt.getParams().get("bizKey"));
		assertEquals("mcenter", rebuilt.getNotifyType());
		assertTrue(rebuilt.getUserIds().isEmpty());
		assertTrue(rebuilt.getSendTime() != null);
	}
}
