package kd.bos.workflow.devops.entity;

import kd.bos.workflow.engine.impl.persistence.entity.EntityManager;

/**
 * Pass the current rule id to leave that rule out of the duplicate-scene check.
 */
public interface AlarmRuleEntityManager extends EntityManager<AlarmRuleEntity> {

	/**
	 * 是否重复配置告警场景
	 * 
	 * @param scene
	 * @param pkId
	 * @return
	 */
	Boolean existSameSceneRule(String scene, Long pkId);
}
