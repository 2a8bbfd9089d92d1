/*
 * Routes node efficiency reports through the shared analysis query with report type NODE.
 */
package kd.bos.workflow.analysis.plugin.data;

import kd.bos.workflow.analysis.enumeration.WorkflowReportType;

/**
 * 工作流节点效率分析 插件类
 */
public class WorkflowNodeEfficiencyDataPlugin extends AbstractWorkflowAnalysisDataPlugin {
    @Override
    protected WorkflowReportType getReportType() {
        return WorkflowReportType.NODE;
    }
}
