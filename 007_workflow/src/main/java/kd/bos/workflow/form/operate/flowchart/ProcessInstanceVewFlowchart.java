package kd.bos.workflow.form.operate.flowchart;

/**
 * 流程实例查看流程图: the selected row's id is read as a "processInstance" record.
 */
public class ProcessInstanceVewFlowchart extends TaskCenterViewFlowchart {

	@Override
	public String getType() {
		return "processInstance";
	}
}
