package kd.bos.workflow.devops.entity;

import java.util.List;

import kd.bos.workflow.engine.impl.persistence.entity.EntityManager;

public interface DevopsRejectBillEntityManager extends EntityManager<DevopsRejectBillEntity> {

	/**
	 * A blank business key gives every rejected bill of the entity number.
	 */
	List<DevopsRejectBillEntity> findByEntityNumberAndBusinessKey(String entityNumber, String businessKey);
}
