package kd.bos.workflow.engine.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.workflow.engine.TaskService;

/**
 * Stand-in for the workflow engine's task service. A task-centre row is a task (toHandle, taskMonitor:
 * t_wf_task; handled: t_wf_hitaskinst), a dead-letter job (abnormal) or a process instance (the other
 * types); its process instance (t_wf_hiprocinst) gives the business key. Addressing finds no start
 * conditions here: a bill's process is the newest definition of its entity that starts on the operation (t_wf_procdef).
 */
public class TaskServiceImpl implements TaskService {
	private static final Map<String, String> SOURCES = new HashMap<>();

	static {
		SOURCES.put("toHandle", "select fprocessinstanceid from t_wf_task where fid = ?");
		SOURCES.put("taskMonitor", SOURCES.get("toHandle"));
		SOURCES.put("handled", "select fprocinstid from t_wf_hitaskinst where fid = ?");
		SOURCES.put("abnormal", "select fprocessinstanceid from t_wf_deadletterjob where fid = ?");
	}

	@Override
	public Map<String, Object> getTCTaskInfoById(Long id, String type) {
		Map<String, Object> info = new HashMap<>();
		String source = SOURCES.getOrDefault(type, "select fid from t_wf_hiprocinst where fid = ?");
		List<Map<String, Object>> rows = DB.query("select fid, fbusinesskey from t_wf_hiprocinst where fid = (" + source + ")", id);
		if (!rows.isEmpty()) {
			info.put("processInstanceId", ((Number) rows.get(0).get("fid")).longValue());
			info.put("businesskey", rows.get(0).get("fbusinesskey"));
		}
		return info;
	}

	@Override
	public Long addressProcess(String operation, DynamicObject bill) {
		List<Map<String, Object>> rows = DB.query("select max(fid) fid from t_wf_procdef where fentitynumber = ?"
				+ " and foperation = ?", bill.getEntityName(), operation);
		Object id = rows.get(0).get("fid");
		return id == null ? null : ((Number) id).longValue();
	}
}
