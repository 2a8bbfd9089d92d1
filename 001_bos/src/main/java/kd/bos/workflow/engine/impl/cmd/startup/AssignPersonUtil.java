package kd.bos.workflow.engine.impl.cmd.startup;

import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.workflow.engine.WfUtils;

/** Checks for choosing the next participants. */
public class AssignPersonUtil {

	/**
	 * True when the form and operation are given, the form has the operation and an enabled process is
	 * defined for the form.
	 */
	public static boolean basicCheck(String formId, String opKey) {
		return WfUtils.isNotEmpty(formId) && WfUtils.isNotEmpty(opKey) && EntityMetadataCache.getDataEntityOperate(formId, opKey) != null
				&& !DB.query("select fid from t_wf_procdef where fentitynumber = ? and fenable = 'enable'", formId).isEmpty();
	}
}
