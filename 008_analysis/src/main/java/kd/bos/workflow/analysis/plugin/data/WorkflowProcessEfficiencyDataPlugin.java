/*
 * Routes process efficiency reports through the shared analysis query with report type PROCESS.
 */
package kd.bos.workflow.analysis.plugin.data;

import kd.bos.workflow.analysis.enumeration.WorkflowReportType;

/**
 * 工作流流程效率 插件类
 */
public class WorkflowProcessEfficiencyDataPlugin extends AbstractWorkflowAnalysisDataPlugin {
    @Override
    protected WorkflowReportType getReportType() {
        return WorkflowReportType.PROCESS;
    }
}
