package kd.bos.workflow.engine.impl.util;

import kd.bos.workflow.engine.impl.persistence.entity.design.ResourceEntity;

/** Stand-in for the engine's multi-language resource reader: a resource here holds one language, so its data is the same in every language. */
public class ExtractMultiLanguageWordsUtil {

	public static String getMultiLanguageResourceData(ResourceEntity resource, String lang) {
		return resource.getData();
	}
}
