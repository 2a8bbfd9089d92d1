/*
 * Form ids and parameter keys shared by the flowchart processors and the forms they open.
 */
package kd.bos.workflow.form.operate.flowchart;

/**
 * 查看流程图常量
 */
public class ViewFlowchartConstant {

	public static final String VIEWFLOWCHART_FORMID = "wf_viewflowchart";
	
	public static final String HOMEPAGE_FORMID= "pc_main_console";//我的工作台
	
	/**
	 * Keys written as both client and custom parameters of the flowchart form.
	 */
	public static final String BILLID = "billId";
	public static final String PROCINSTID = "procInstId";
	
	//查看流程图标签名称
	public static final String TARGETKEY = "_submaintab_";
	
	public static final String BUSINESSVIEWFLOWCHART_FORMID = "bpm_viewflowchart";
	
	public static final String ENTITYNUMBER = "entityName";
	
}
