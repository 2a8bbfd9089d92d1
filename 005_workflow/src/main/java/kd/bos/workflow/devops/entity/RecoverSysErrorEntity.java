package kd.bos.workflow.devops.entity;

import java.util.Date;

import kd.bos.workflow.engine.impl.persistence.entity.Entity;

/**
 * 恢复错误流程定时任务日志: one run of the repair of process instances stopped by a system error.
 */
public interface RecoverSysErrorEntity extends Entity {

	void setStartDate(Date startDate);

	void setEndDate(Date endDate);

	void setErrorType(String errorType);

	void setFixTotal(int fixTotal);

	void setDuration(long duration);

	void setRecoverDetails(String recoverDetails);
}
