package kd.bos.workflow.api;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in for the workflow service as the platform's facades call it. */
public interface IWorkflowService {

	/** Whether the user must choose the next participants when the operation submits the bill, and for which node. */
	Map<String, Object> getWfAssignPersons(String entityNumber, String operation, DynamicObject bill, Map<String, Object> variables);
}
