package kd.bos.workflow.devops.monitor.analyse;

import java.util.Map;

import kd.bos.workflow.engine.impl.persistence.entity.Entity;

/**
 * Parser for one automatic-detection rule; it returns its findings as a key-value map.
 */
public interface IAutomaticDetectionAnalyse {

	/**
	 * 异常监控规则解析
	 *
	 * @param entity
	 * @param params 参数（暂时预留）
	 * @return
	 */
	public Map<String, Object> analyse(Entity entity, Map<String, Object> params);
}
