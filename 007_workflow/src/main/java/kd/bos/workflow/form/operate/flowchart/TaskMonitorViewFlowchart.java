package kd.bos.workflow.form.operate.flowchart;

/**
 * 任务监控查看流程图: the selected row's id is read as a "taskMonitor" record.
 */
public class TaskMonitorViewFlowchart extends TaskCenterViewFlowchart {

	@Override
	public String getType() {
		return "taskMonitor";
	}
}
