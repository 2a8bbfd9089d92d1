package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.workflow.engine.impl.persistence.entity.management.ManagementConstants;

/** Stand-in for the platform's workflow service helper, on the engine's tables. */
public class WorkflowServiceHelper {

	/**
	 * Sorts the bills by their running process instance (t_wf_hiprocinst without end time): none gives
	 * "notInProcess"; one whose execution is suspended gets a "pk_cause" in "notWithdrawCause"; one where no
	 * task has been handled yet (no comment) is in "wfCanWithdraw"; any other cannot be withdrawn. Pks as text.
	 */
	public static Map<String, List<String>> canWithdraw(DynamicObject[] bills) {
		List<String> notInProcess = new ArrayList<>();
		List<String> canWithdraw = new ArrayList<>();
		List<String> causes = new ArrayList<>();
		for (DynamicObject bill : bills) {
			String pk = String.valueOf(bill.getPkValue());
			List<Map<String, Object>> running = DB.query(
					"select fid from t_wf_hiprocinst where fbusinesskey = ? and fendtime is null", pk);
			if (running.isEmpty()) {
				notInProcess.add(pk);
				continue;
			}
			Object procInstId = running.get(0).get("fid");
			if (!DB.query("select fid from t_wf_execution where fid = ? and fsuspensionstate = ?", procInstId,
					ManagementConstants.SUSPENDED.getStateCode()).isEmpty()) {
				causes.add(pk + "_" + ResManager.loadKDString("流程已挂起，不能撤销。", "WorkflowServiceHelper_0", "bos-wf-service"));
			} else if (DB.query("select fid from t_wf_comment where fprocinstid = ?", procInstId).isEmpty()) {
				canWithdraw.add(pk);
			}
		}
		Map<String, List<String>> result = new HashMap<>();
		result.put("notInProcess", notInProcess);
		result.put("wfCanWithdraw", canWithdraw);
		result.put("notWithdrawCause", causes);
		return result;
	}
}
