package kd.bos.host;

import java.util.List;
import java.util.Map;

import kd.bos.db.DB;

/**
 * What the channel gateway stand-ins were asked to send: each request is printed and stored in
 * t_msg_outbox (channel, action, receivers, title and content).
 */
public class Outbox {

	public static long record(String channel, String action, Object receivers, String title, String content) {
		long id = DB.genGlobalLongId();
		DB.update("insert into t_msg_outbox (fid, fchannel, faction, freceiver, ftitle, fcontent) values (?, ?, ?, ?, ?, ?)",
				id, channel, action, String.valueOf(receivers), title, content);
		System.out.println(channel + " " + action + " to " + receivers + (title == null ? "" : ": " + title)
				+ (content == null ? "" : " / " + content));
		return id;
	}

	/** The requests recorded for the channel, oldest first. */
	public static List<Map<String, Object>> of(String channel) {
		return DB.query("select * from t_msg_outbox where fchannel = ? order by fid", channel);
	}
}
