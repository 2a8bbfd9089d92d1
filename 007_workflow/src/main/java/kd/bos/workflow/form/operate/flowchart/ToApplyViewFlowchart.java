package kd.bos.workflow.form.operate.flowchart;

/**
 * 我的申请（处理中）查看流程图: the selected row's id is read as a "toApply" record.
 */
public class ToApplyViewFlowchart extends TaskCenterViewFlowchart {

	@Override
	public String getType() {
		return "toApply";
	}
}
