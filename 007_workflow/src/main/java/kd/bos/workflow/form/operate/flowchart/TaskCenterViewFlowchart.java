/*
 * Chooses the flowchart processor for task-center list forms and resolves a selected task row into
 * its process instance. A static table maps list form ids to subclasses, and
 * getViewFlowchartProcessor creates a fresh instance per call or returns null for an unknown form.
 * Subclasses supply getType, which tells the task service what kind of row id it is given.
 */
package kd.bos.workflow.form.operate.flowchart;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.form.FormShowParameter;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * 任务中心查看流程图
 */
public abstract class TaskCenterViewFlowchart extends AbstractViewFlowchart {

	/**
	 * Several form ids share one subclass, for example four of them use ApplyedViewFlowchart.
	 */
	private static Map<String, Class<?>> types = new HashMap<String, Class<?>>();
	static {
		types.put("wf_task", ToHandleViewFlowchart.class);		//待处理
		types.put("wf_hitaskinst", HandledViewFlowchart.class);	//已处理
		
		types.put("wf_execution_tc", ToApplyViewFlowchart.class);	//处理中
		types.put("wf_hiprocinst", ApplyedViewFlowchart.class);	//已处理
		types.put("wf_execution", ProcessInstanceVewFlowchart.class);	//正在执行历史
		types.put("wf_execution_tree", ProcessInstanceVewFlowchart.class);	//正在执行流程树
		types.put("wf_historicalprocesses", ApplyedViewFlowchart.class);
		types.put("bpm_historicalprocess", ApplyedViewFlowchart.class);
		types.put("wf_hiprocinst_viewbills", ApplyedViewFlowchart.class);
		types.put("wf_hiprocinst_menu", ApplyedViewFlowchart.class);
		
		types.put("wf_taskmonitoring", TaskMonitorViewFlowchart.class); //任务监控
		types.put("wf_deadletterjob", AbnormalViewFlowchart.class); //异常处理

	}
	
	/**
	 * null lets the caller keep its default BusinessViewFlowchart.
	 */
	public static AbstractViewFlowchart getViewFlowchartProcessor(String formId) {
		Class<?> clazz = types.get(formId);
		if (clazz != null) {
			return (AbstractViewFlowchart)TypesContainer.createInstance(clazz);
		}
		return null;
	}
	
	@Override
	protected boolean setClientParam(FormShowParameter parameter,String value){
		WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
		
		// The row value must be numeric, since Long.valueOf throws NumberFormatException
		// otherwise.
		Map<String, Object> taskInfo = wfService.getTaskService().getTCTaskInfoById(Long.valueOf(value), getType());
		Long procInstId = (Long)taskInfo.get("processInstanceId");
		// No instance for the task returns false, sending showFlowchartForm to its procDefId
		// fallback.
		if (WfUtils.isEmpty(procInstId)) {
			return false;
		}
		
		parameter.setClientParam(ViewFlowchartConstant.PROCINSTID, String.valueOf(procInstId));
		parameter.setCustomParam(ViewFlowchartConstant.PROCINSTID, String.valueOf(procInstId));
		parameter.setCustomParam(ViewFlowchartConstant.BILLID, String.valueOf(taskInfo.get("businesskey")));
		
		return true;
	}
	
	public abstract String getType();
}
