package kd.bos.workflow.form.operate.flowchart;

/**
 * 我的申请（已完成）查看流程图: the selected row's id is read as a "applyed" record.
 */
public class ApplyedViewFlowchart extends TaskCenterViewFlowchart {

	@Override
	public String getType() {
		return "applyed";
	}
}
