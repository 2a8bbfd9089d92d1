package kd.bos.workflow.engine;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;

/**
 * Stand-in for the workflow engine's configuration: the config centre's values, kept in t_wf_configcenter.
 * Keys: wf.deployIndependent, wf.evtNeedSubApp (true/false), wf.urgentProcInstIds (comma-separated),
 * wf.sendEvtMqThreshold (default 10000), wf.stopSubmitWhenNextPersonEmpty (the forms, comma-separated),
 * wf.repaireMsgReceiverComplete, wf.allowHtmlATagChannels, wf.allowQueryDevopsIndicatorCount (default 0),
 * wf.autoRepairSysErrorProcessInstances (true/false). A channel's enable state is its t_msg_channel row's.
 */
public class WfConfigurationUtil {

	public static Object getConfigCenterVal(String key) {
		List<Map<String, Object>> rows = DB.query("select fvalue from t_wf_configcenter where fkey = ?", key);
		return rows.isEmpty() ? null : rows.get(0).get("fvalue");
	}

	private static String value(String key, String defaultValue) {
		Object value = getConfigCenterVal(key);
		return value == null ? defaultValue : value.toString();
	}

	public static boolean isDeployIdependent() {
		return Boolean.parseBoolean(value("wf.deployIndependent", "false"));
	}

	public static boolean isEvtNeedSubApp() {
		return Boolean.parseBoolean(value("wf.evtNeedSubApp", "false"));
	}

	public static boolean ifNeedAddUrgentQueue(Long processInstanceId) {
		return processInstanceId != null
				&& Arrays.asList(value("wf.urgentProcInstIds", "").split(",")).contains(processInstanceId.toString());
	}

	public static int getSendEvtMqThreshold() {
		return Integer.parseInt(value("wf.sendEvtMqThreshold", "10000"));
	}

	/** Whether the message channel is enabled (its t_msg_channel row). */
	public static boolean isEnabled(String channel) {
		List<Map<String, Object>> rows = DB.query("select fenable from t_msg_channel where fnumber = ?", channel);
		return !rows.isEmpty() && Boolean.TRUE.equals(rows.get(0).get("fenable"));
	}

	/** Whether the receiver rows hold all a message list needs (wf.repaireMsgReceiverComplete). */
	public static boolean isRepaireMsgReceiverComplete() {
		return Boolean.parseBoolean(value("wf.repaireMsgReceiverComplete", "false"));
	}

	/** The channels whose messages keep their links (wf.allowHtmlATagChannels, comma-separated). */
	public static String getAllowHtmlATagChannels() {
		return value("wf.allowHtmlATagChannels", "");
	}

	public static int getAllowQueryDevopsIndicatorCount() {
		return Integer.parseInt(value("wf.allowQueryDevopsIndicatorCount", "0"));
	}

	public static boolean isAutoRepairSysErrorProcessInstances() {
		return Boolean.parseBoolean(value("wf.autoRepairSysErrorProcessInstances", "false"));
	}

	public static boolean isStopSubmitWhenNextPersonEmpty(String formId) {
		return Arrays.asList(value("wf.stopSubmitWhenNextPersonEmpty", "").split(",")).contains(formId);
	}

	/** Whether a bill's predicted process may be shown before it is submitted (config wf.canViewChartWithoutSubmit). */
	public static boolean canViewChartWithoutSubmit() {
		return Boolean.parseBoolean(value("wf.canViewChartWithoutSubmit", "false"));
	}
}
