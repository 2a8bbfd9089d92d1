package kd.bos.workflow.form.operate.flowchart;

/**
 * 待处理查看流程图: the selected row's id is read as a "toHandle" record.
 */
public class ToHandleViewFlowchart extends TaskCenterViewFlowchart {

	@Override
	public String getType() {
		return "toHandle";
	}
}
