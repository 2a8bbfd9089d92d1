/*
 * Reports enabled process definition counts per flow type, using the type (AuditFlow or BizFlow)
 * as the dimension. getResultCountFromEntity asks the repository service for the enabled count of
 * the given type. getDimName labels each type through WorkflowTypeEnum.
 */
package kd.bos.workflow.devops.statisticalanalysis.datagathers;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.engine.MultiLangEnumBridge;

/**
 * 采集流程定义数据
 * 
 * 
 *
 */
public class ProcessDefinitionCapture extends AbstractSqlCapture {

	public static final String NUMBER = "processDefinition";

	@Override
	Long getResultCountFromEntity(String type) {
		return DevopsUtils.getWorkflowService().getRepositoryService().getEnableProcessCountByType(type);
	}

	@Override
	public ILocaleString getDimName(String type) {
		// Any type other than exactly "AuditFlow", including null or an unknown value, is labelled
		// as business flow usage.
		return WorkflowTypeEnum.WORKFLOW.getNumber().equals(type) ? WorkflowTypeEnum.WORKFLOW.getName().toLocaleString() 
																																						: WorkflowTypeEnum.BIZFLOW.getName().toLocaleString();
	}

	@Override
	public String getDim() {
		return "type";
	}

	/**
	 * The numbers are the ftype values also used for process definitions in the effective customer
	 * queries.
	 */
	enum WorkflowTypeEnum {
		
		WORKFLOW("AuditFlow", new MultiLangEnumBridge("工作流使用情况", "ProcessDefinitionCapture_1", 
														"bos-wf-devops")), 
		BIZFLOW("BizFlow", new MultiLangEnumBridge("业务流使用情况", "ProcessDefinitionCapture_2",
																													"bos-wf-devops"));

		WorkflowTypeEnum(String number, MultiLangEnumBridge name) {
			this.number = number;
			this.name = name;
		}

		String number;

		MultiLangEnumBridge name;

		public String getNumber() {
			return number;
		}

		public MultiLangEnumBridge getName() {
			return name;
		}
	}

}
