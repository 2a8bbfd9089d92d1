/*
 * Entity manager for RecoverSysErrorEntity records, adding nothing to the generic EntityManager
 * contract.
 */
package kd.bos.workflow.devops.entity;

import kd.bos.workflow.engine.impl.persistence.entity.EntityManager;

public interface RecoverSysErrorEntityManager extends EntityManager<RecoverSysErrorEntity> {
}
