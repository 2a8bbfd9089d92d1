/*
 * Tests of the message channel list form, run against the database through ListView. Each test
 * starts from the same fixture: four channels with mixed enable states, and two permission rows
 * for user 7, who is made the current user. The tests drive the list the way a user would, by
 * selecting rows, clicking toolbar items, clicking a row or invoking an operation. They then check
 * rows, button states, tips and table contents. Every tip and the order of tips is asserted
 * exactly, so changing a message text breaks these tests.
 */
package kd.bos.message.config.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.mvc.list.ListView;

public class MessageChannelListPluginTest {
	/**
	 * Id of the fourth channel, which the rowClick and delete tests expect to be treated as
	 * preset.
	 */
	private static final long PRESET = 475773159430184960L;

	@Before
	public void setUp() {
		// Tables are emptied before every test so that rows, logs and permissions from one test
		// cannot leak into another.
		for (String table : new String[] { "t_msg_channel", "t_msg_type", "t_msg_operatelog", "t_perm_userperm" }) {
			DB.update("delete from " + table);
		}
		// Channel 1 starts disabled and 2 and 3 start enabled. The enable and disable tests rely
		// on these starting states.
		channel(1L, "email", false);
		channel(2L, "sms", true);
		channel(3L, "sysnotice", true);
		channel(PRESET, "preset", true);
		// User 7 gets two msg_channel permission rows. User 8 has none, which
		// withoutPermissionNothingChanges relies on.
		DB.update("insert into t_perm_userperm values (7, 'msg_channel', '1RG85SP1YIJ3')");
		DB.update("insert into t_perm_userperm values (7, 'msg_channel', '1RG88QN8HV9T')");
		RequestContext.get().setUserId("7");
	}

	/**
	 * Inserts one channel whose name is its number in upper case, e.g. "email" gets the name
	 * "EMAIL". The delete log text asserted below is built from that name.
	 */
	private static void channel(long id, String number, boolean enable) {
		DB.update("insert into t_msg_channel (fid, fnumber, fname, fenable) values (?, ?, ?, ?)", id, number,
				number.toUpperCase(), enable);
	}

	/**
	 * Reads the stored fenable of one channel. The first row is taken, so the id must exist.
	 */
	private static Object enabled(long id) {
		return DB.query("select fenable from t_msg_channel where fid = ?", id).get(0).get("fenable");
	}

	/**
	 * Four channels are stored but only three rows are listed, because the sysnotice channel is
	 * left out.
	 */
	@Test
	public void listHidesSysnotice() {
		ListView list = new ListView("msg_channel");
		assertEquals(3, list.getRows().size());
		assertFalse(list.getRows().stream().anyMatch(row -> "sysnotice".equals(row.get("number"))));
	}

	/**
	 * Enable and disable each report success when a row changes and a tip when every selected row
	 * already has that state. The selection is emptied after an operation, so each click needs a
	 * fresh select.
	 */
	@Test
	public void enableAndDisableChangeStateOrTellItIsAlreadySo() {
		ListView list = new ListView("msg_channel");
		list.select(Arrays.asList(1L, 2L));
		list.itemClick("bariteenable");
		assertEquals(true, enabled(1L));
		assertTrue(list.getSelectedRows().isEmpty());
		// Channels 1 and 2 are now both enabled, so this second enable changes nothing and only
		// produces the "already enabled" tip.
		list.select(Arrays.asList(1L, 2L));
		list.itemClick("bariteenable");
		list.select(Arrays.asList(1L));
		list.itemClick("baritedisable");
		assertEquals(false, enabled(1L));
		assertEquals(true, enabled(2L));
		list.select(Arrays.asList(1L));
		list.itemClick("baritedisable");
		// Four messages in click order: success, tip, success, tip.
		assertEquals(Arrays.asList("success: 启用成功。", "tip: 所选渠道已为启用状态。", "success: 禁用成功。",
				"tip: 所选渠道已为禁用状态。"), list.getMessages());
	}

	@Test
	public void unconfiguredPublicCloudWorkChatBlocksTheEnableWhereverSelected() {
		// An unconfigured kingdee_sky channel is added disabled next to channel 1.
		channel(5L, "kingdee_sky", false);
		ListView list = new ListView("msg_channel");
		list.select(Arrays.asList(1L, 5L));
		// One such channel in the selection blocks the whole enable, so channel 1 stays disabled
		// as well and only the configuration tip is shown.
		list.itemClick("bariteenable");
		assertEquals(false, enabled(1L));
		assertEquals(false, enabled(5L));
		assertEquals(Arrays.asList("tip: 公有云企业微信没有完成配置前不允许启用，请联系企业微信管理员。"), list.getMessages());
	}

	@Test
	public void withoutPermissionNothingChanges() {
		// User 8 has no permission rows, so both operations are refused with one tip each and
		// neither channel changes.
		RequestContext.get().setUserId("8");
		ListView list = new ListView("msg_channel");
		list.select(Arrays.asList(1L));
		list.itemClick("bariteenable");
		list.select(Arrays.asList(2L));
		list.itemClick("baritedisable");
		assertEquals(false, enabled(1L));
		assertEquals(true, enabled(2L));
		assertEquals(Arrays.asList("tip: 您没有“消息渠道”的“启用渠道”操作的功能权限。",
				"tip: 您没有“消息渠道”的“禁用渠道”操作的功能权限。"), list.getMessages());
	}

	@Test
	public void rowClickDisablesDeleteOnlyForPresetChannels() {
		ListView list = new ListView("msg_channel");
		// The delete item is disabled after clicking the preset row and enabled again after
		// clicking an ordinary row.
		list.rowClick(PRESET);
		assertEquals(false, list.isEnabled("baritedelete"));
		list.rowClick(1L);
		assertEquals(true, list.isEnabled("baritedelete"));
	}

	@Test
	public void deleteWithPresetChannelIsCancelled() {
		ListView list = new ListView("msg_channel");
		// A preset channel in the selection cancels the whole delete. Channel 1 survives too, and
		// no log row is written.
		list.select(Arrays.asList(1L, PRESET));
		list.invokeOperation("delete");
		assertEquals(Arrays.asList("tip: 预置渠道不允许删除。"), list.getMessages());
		assertEquals(3, list.getRows().size());
		assertTrue(DB.query("select * from t_msg_operatelog").isEmpty());
	}

	@Test
	public void deleteRemovesChannelsFromTheirTypesAndLogsEach() {
		// Message types hold comma-separated channel ids: type 10 uses 1 and 2, 11 uses only 2, 12
		// uses only 1.
		DB.update("insert into t_msg_type (fid, fnumber, fchannel) values (10, 'a', '1,2'), (11, 'b', '2'), (12, 'c', '1')");
		ListView list = new ListView("msg_channel");
		list.select(Arrays.asList(1L, 2L));
		list.invokeOperation("delete");
		// Deleting 1 and 2 leaves only the preset channel visible, since sysnotice stays hidden.
		assertEquals(1, list.getRows().size());
		List<Map<String, Object>> types = DB.query("select fchannel from t_msg_type order by fid");
		// Each type loses both deleted ids. A list made only of deleted ids becomes "", e.g. "1,2"
		// and "2" both end as "".
		assertEquals(Arrays.asList("", "", ""), Arrays.asList(types.get(0).get("fchannel"),
				types.get(1).get("fchannel"), types.get(2).get("fchannel")));
		// One log row is written per deleted channel, in selection order, each with the channel
		// name followed by "删除成功".
		List<Map<String, Object>> log = DB.query("select fdescription from t_msg_operatelog order by fid");
		assertEquals(2, log.size());
		assertEquals("EMAIL删除成功", log.get(0).get("fdescription"));
		assertEquals("SMS删除成功", log.get(1).get("fdescription"));
	}
}
