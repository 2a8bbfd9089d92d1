package kd.bos.workflow.devopos;

import kd.bos.dataentity.TypesContainer;
import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;

/**
 * The workflow devops service interface. 001_bos calls it and 005_workflow implements it; create() gives
 * the 005 implementation.
 */
public interface WorkflowDevopsService {

	static WorkflowDevopsService create() {
		return (WorkflowDevopsService) TypesContainer
				.getOrRegisterSingletonInstance("kd.bos.workflow.engine.impl.WorkflowDevopsServiceImpl");
	}

	void registToScheduleCheck(Boolean isSuccess, String exception);

	void updateMsgJobToMqData(Long jobId, String state, String error, String errinfo);

	void repairSysErrorProcessInstance();

	void finishTestingMsgJobToMq(Long jobId);

	/** Stores one usage indicator value. */
	void exceutionDataCollection(IndicatorInfo indicator);

	/** Stores the usage indicators that the entity makes. */
	void exceutionDataCollectionFromEntity(Entity entity);
}
