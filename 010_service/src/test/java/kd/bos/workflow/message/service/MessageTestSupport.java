/*
 * Shared helpers for the message service tests: reset clears the message, user, channel and
 * configuration tables and seeds users and the notice type; message builds a message for given
 * users and channel; rows, printed and counts read back what the code under test left. Background
 * work in ThreadPools is awaited before clearing and before each query, so earlier asynchronous
 * writes are in place.
 */
package kd.bos.workflow.message.service;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.threads.ThreadPools;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/** The tests' data: users 11 and 12 enabled, 13 not; message type notice (21); no messages. */
public final class MessageTestSupport {
	private static final String[] TABLES = { "t_wf_message", "t_wf_message_l", "t_wf_msgreceiver", "t_wf_msgreceiver_l",
			"t_wf_himessage", "t_wf_himessage_l", "t_wf_hireceiver", "t_wf_hireceiver_l", "t_wf_msg_failmessage",
			"t_wf_msg_hifailmessage", "t_wf_msg_quantitysum", "t_wf_concurrentdata", "t_bos_user", "t_msg_type",
			"t_msg_channel", "t_msg_intervene", "t_msg_sysparam", "t_wf_configcenter", "t_msg_outbox" };

	public static void reset() {
		// Waiting first keeps background work from a previous test from writing after the tables
		// are cleared.
		ThreadPools.await();
		for (String table : TABLES) {
			DB.update("delete from " + table);
		}
		// Users 11 and 12 have email addresses, which the channel tests use as receivers; 13 is
		// disabled and has none.
		DB.update("insert into t_bos_user (fid, fname, fenable, femail) values (11, 'Li', '1', 'li@a.com'),"
				+ " (12, 'Wang', '1', 'wang@a.com'), (13, 'Zhao', '0', null)");
		DB.update("insert into t_msg_type (fid, fnumber) values (21, 'notice')");
	}

	/**
	 * The title is Title followed by the id, content is fixed HTML, type is notice to match the
	 * seeded type, entity is er_bill, and the channel goes in as the notify type. Arrays.asList
	 * gives a fixed-size list of the user ids.
	 */
	public static MessageInfo message(long id, String channel, Long... userIds) {
		MessageInfo message = new MessageInfo();
		message.setId(id);
		message.setTitle("Title " + id);
		message.setContent("<p>Please <b>approve</b></p>");
		message.setType("notice");
		message.setNotifyType(channel);
		message.setEntityNumber("er_bill");
		message.setUserIds(Arrays.asList(userIds));
		return message;
	}

	/** The rows of a query, once the background count work has ended. */
	public static List<Map<String, Object>> rows(String sql, Object... params) {
		ThreadPools.await();
		return DB.query(sql, params);
	}

	/** What the action prints. */
	public static String printed(Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes each println reach the buffer; the original stream is restored in
		// finally even if the action throws.
		System.setOut(new PrintStream(printed, true));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	/** The user's total and unread count. */
	public static String counts(long userId) {
		List<Map<String, Object>> rows = rows("select ftotal, funread from t_wf_msg_quantitysum where fuserid = ?", userId);
		// For example, 1 total and 1 unread give 1/1; a user with no row gives none.
		return rows.isEmpty() ? "none" : rows.get(0).get("ftotal") + "/" + rows.get(0).get("funread");
	}
}
