package kd.bos.workflow.engine;

import kd.bos.form.OpenStyle;

/** Stand-in for the workflow service's form side, as the parts implement it. */
public interface WorkflowFormService {

	void viewFlowchart(Object billId, String entityNumber, String pageId, OpenStyle openStyle, Long procDefId);
}
