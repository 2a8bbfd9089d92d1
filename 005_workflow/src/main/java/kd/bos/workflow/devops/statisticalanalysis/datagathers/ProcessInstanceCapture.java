/*
 * Reports the number of process instances per process type, with the count taken from the runtime
 * service's per-type query rather than from SQL. The dimension is "module", and labels come from
 * the nested enum.
 */
package kd.bos.workflow.devops.statisticalanalysis.datagathers;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.engine.MultiLangEnumBridge;

/**
 * @Description 工作流引擎使用统计——按流程类型（工作流、业务流）统计流程实例数
 */
public class ProcessInstanceCapture extends AbstractSqlCapture{
    public static final String NUMBER = "processInstance";

    @Override
    Long getResultCountFromEntity(String type) {
        // The type is a process type code such as AuditFlow or BizFlow, matching the enum numbers
        // below.
        return DevopsUtils.getWorkflowService().getRuntimeService().getProcessInstanceCountByType(type);
    }

    @Override
    public ILocaleString getDimName(String type) {
        // Any value other than "AuditFlow", null included, is labelled as business-flow usage.
        return WorkflowTypeEnum.WORKFLOW.getNumber().equals(type) ? WorkflowTypeEnum.WORKFLOW.getName().toLocaleString() :
                WorkflowTypeEnum.BIZFLOW.getName().toLocaleString();
    }

    @Override
    public String getDim() {
        return "module";
    }


    /**
     * These numbers are the codes matched in getDimName here and in
     * ProcessInstanceAllCapture.getDimName.
     */
    enum WorkflowTypeEnum {
        WORKFLOW("AuditFlow", new MultiLangEnumBridge("工作流使用情况", "ProcessInstanceCapture_1", "bos-wf-devops")),
        BIZFLOW("BizFlow",new MultiLangEnumBridge("业务流使用情况", "ProcessInstanceCapture_2", "bos-wf-devops"));

         String number;

        MultiLangEnumBridge name;

        WorkflowTypeEnum(String number,MultiLangEnumBridge name) {
            this.number = number;
            this.name = name;
        }

        public String getNumber() {
            return number;
        }

        public MultiLangEnumBridge getName() {
            return name;
        }
    }
}
