package kd.bos.workflow.engine.impl.cache;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/** Stand-in for the engine's cache: the app id of an entity, from the metadata. */
public class WfCacheHelper {

	public static String getAppIdByEntityNumber(String entityNumber) {
		MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
		return type == null ? null : type.getAppId();
	}
}
