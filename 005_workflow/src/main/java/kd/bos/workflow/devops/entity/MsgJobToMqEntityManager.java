package kd.bos.workflow.devops.entity;

import java.util.List;

import kd.bos.workflow.engine.impl.persistence.entity.EntityManager;

public interface MsgJobToMqEntityManager extends EntityManager<MsgJobToMqEntity> {

	/**
	 * The newest test job of each app id.
	 */
	List<MsgJobToMqEntity> findLastMsgJobToMqsByAppIds(List<String> appIds);

	/**
	 * The test jobs sent under one alarm monitor, newest first.
	 */
	List<MsgJobToMqEntity> findByParentId(Long parentId);
}
