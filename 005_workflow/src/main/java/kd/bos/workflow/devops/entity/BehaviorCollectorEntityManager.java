/*
 * Declares a lookup of collected operation-behavior statistics rows by number and type.
 */
package kd.bos.workflow.devops.entity;

import java.util.List;

import kd.bos.workflow.engine.impl.persistence.entity.EntityManager;

public interface BehaviorCollectorEntityManager extends EntityManager<BehaviorCollectorEntity> {

	/**
	 * 根据编码和类型查询统计数据
	 * 
	 * @param number
	 * @param type
	 * @return
	 */
	List<BehaviorCollectorEntity> findByNumberAndType(String number, String type);

}
