package kd.bos.workflow.api;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in for the workflow service as the platform's facades call it. */
public interface IWorkflowService {

	/** {"numberHasExit": true} when a saved form already has the number. */
	Map<String, Object> checkMetadataNumberUniqueness(String number);

	/** Rebuilds the bill summary configurations of the form. */
	void rebuildAllMetadataOfBillSummaryCfg(String formId, Object param);

	/** Whether the user must choose the next participants when the operation submits the bill, and for which node. */
	Map<String, Object> getWfAssignPersons(String entityNumber, String operation, DynamicObject bill, Map<String, Object> variables);

	/** The engine is told that the operation was done on the bills. */
	void sendWorkFlowMsg(String entityNumber, String operation, List<Object> businessKeys);
}
