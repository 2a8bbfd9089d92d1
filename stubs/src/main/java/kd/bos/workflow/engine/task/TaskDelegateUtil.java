package kd.bos.workflow.engine.task;

import kd.bos.db.DB;

/**
 * Stand-in for the engine's delegation helpers on t_wf_delegatesetting (a consignor's tasks of an entity,
 * or of all entities when it is blank, go to a trustee while the setting is enabled, fenable '1').
 */
public class TaskDelegateUtil {

	/** Whether another enabled setting has the same consignor, trustee and entity. */
	public static boolean existSameDelegateSetting(Long delegateId) {
		return !DB.query("select 1 from t_wf_delegatesetting s join t_wf_delegatesetting o on o.fid <> s.fid"
				+ " and o.fconsignorid = s.fconsignorid and o.ftrusteeid = s.ftrusteeid"
				+ " and coalesce(o.fentitynumber, '') = coalesce(s.fentitynumber, '') and o.fenable = '1' where s.fid = ?",
				delegateId).isEmpty();
	}
}
