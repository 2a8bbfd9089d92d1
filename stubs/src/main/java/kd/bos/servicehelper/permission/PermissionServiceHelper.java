package kd.bos.servicehelper.permission;

import kd.bos.db.DB;

/** Stand-in for the platform's permission service: answers from the grants stored in t_perm_userperm. */
public class PermissionServiceHelper {

	public static boolean hasSpecificPerm(long userId, String appId, String entityNum, String permItemId) {
		return !DB.query("select 1 from t_perm_userperm where fuserid = ? and fentity = ? and fpermitem = ?",
				userId, entityNum, permItemId).isEmpty();
	}
}
