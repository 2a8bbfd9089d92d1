package kd.bos.workflow.engine.impl.cmd.startup;

import kd.bos.db.DB;
import kd.bos.workflow.engine.WfUtils;

/** Checks for choosing the next participants. */
public class AssignPersonUtil {

	/** True when the form and operation are given and an enabled process is defined for the form. */
	public static boolean basicCheck(String formId, String opKey) {
		return WfUtils.isNotEmpty(formId) && WfUtils.isNotEmpty(opKey)
				&& !DB.query("select fid from t_wf_procdef where fentitynumber = ? and fenable = 'enable'", formId).isEmpty();
	}
}
