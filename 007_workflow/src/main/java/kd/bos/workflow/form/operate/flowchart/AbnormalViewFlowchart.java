package kd.bos.workflow.form.operate.flowchart;

/**
 * 异常处理查看流程图: the selected row's id is read as a "abnormal" record.
 */
public class AbnormalViewFlowchart extends TaskCenterViewFlowchart {

	@Override
	public String getType() {
		return "abnormal";
	}
}
