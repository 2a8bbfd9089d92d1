package kd.bos.workflow.engine.impl.cache;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/**
 * Stand-in for the engine's cache: the app id of an entity, from the metadata; the sign that process
 * instances wait for the repair of a system error, a value kept in memory for the run (the platform
 * puts it; here a script or test does).
 */
public class WfCacheHelper {
	private static volatile String autoRecoverSysErrorProcsSign;

	public static String getAutoRecoverSysErrorProcsSign() {
		return autoRecoverSysErrorProcsSign;
	}

	/** Keeps the sign; null removes it. */
	public static void putAutoRecoverSysErrorProcsSign(String sign) {
		autoRecoverSysErrorProcsSign = sign;
	}

	public static String getAppIdByEntityNumber(String entityNumber) {
		MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
		return type == null ? null : type.getAppId();
	}
}
