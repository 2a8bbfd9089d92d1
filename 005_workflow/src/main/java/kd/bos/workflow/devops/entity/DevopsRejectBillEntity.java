package kd.bos.workflow.devops.entity;

import kd.bos.workflow.engine.impl.persistence.entity.Entity;

/**
 * 驳回单据: how often one bill was rejected.
 */
public interface DevopsRejectBillEntity extends Entity {

	String getBillno();

	int getRejectTimes();

	void setRejectTimes(int rejectTimes);
}
