package kd.bos.workflow.engine;

import java.util.List;
import java.util.Map;

import kd.bos.db.DB;

/** Stand-in for the workflow engine's configuration: the config centre's values, kept in t_wf_configcenter. */
public class WfConfigurationUtil {

	public static Object getConfigCenterVal(String key) {
		List<Map<String, Object>> rows = DB.query("select fvalue from t_wf_configcenter where fkey = ?", key);
		return rows.isEmpty() ? null : rows.get(0).get("fvalue");
	}
}
