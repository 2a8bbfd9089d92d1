package kd.bos.workflow.support.util;

/** Helpers of the workflow support tools. */
public class WfSupportUtil {

	/** The text with the two middle parts of each IPv4 address masked: "127.0.0.1:8080" gives "127.*.*.1:8080". */
	public static String desensitizeIP(String ip) {
		return ip == null ? null : ip.replaceAll("\\b(\\d{1,3})\\.\\d{1,3}\\.\\d{1,3}\\.(\\d{1,3})\\b", "$1.*.*.$2");
	}
}
