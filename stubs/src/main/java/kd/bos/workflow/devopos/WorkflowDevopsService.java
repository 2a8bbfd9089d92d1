package kd.bos.workflow.devopos;

import kd.bos.dataentity.TypesContainer;

/** Stand-in for the workflow devops service interface; create() gives the 005 implementation. */
public interface WorkflowDevopsService {

	static WorkflowDevopsService create() {
		return (WorkflowDevopsService) TypesContainer
				.getOrRegisterSingletonInstance("kd.bos.workflow.engine.impl.WorkflowDevopsServiceImpl");
	}

	void updateMsgJobToMqData(Long jobId, String state, String error, String errinfo);
}
