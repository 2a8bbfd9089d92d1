package kd.bos.workflow.engine.impl.cache;

import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/**
 * Stand-in for the engine's cache: the app id of an entity, from the metadata; the sign that process
 * instances wait for the repair of a system error, set while a process instance's job lies among the
 * dead letters (the engine sets it when such a job fails).
 */
public class WfCacheHelper {

	public static String getAutoRecoverSysErrorProcsSign() {
		return DB.query("select fid from t_wf_deadletterjob where fprocessinstanceid is not null").isEmpty() ? null
				: "1";
	}

	public static String getAppIdByEntityNumber(String entityNumber) {
		MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
		return type == null ? null : type.getAppId();
	}
}
