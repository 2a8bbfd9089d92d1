package kd.bos.workflow.form.operate.flowchart;

/**
 * 已处理查看流程图: the selected row's id is read as a "handled" record.
 */
public class HandledViewFlowchart extends TaskCenterViewFlowchart {

	@Override
	public String getType() {
		return "handled";
	}
}
