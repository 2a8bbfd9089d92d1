/*
 * Person efficiency report plugin. It queries through the shared path with type PERSON. Before
 * columns are returned, it lets the dimension helper chosen from the current query parameters
 * filter them.
 */
package kd.bos.workflow.analysis.plugin.data;

import java.util.List;

import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.workflow.analysis.enumeration.WorkflowReportType;
import kd.bos.workflow.analysis.util.WorkflowAnalysisUtils;

/**
 * 工作流人员效率分析 插件
 */
public class WorkflowPersonnelEfficiencyDataPlugin extends AbstractWorkflowAnalysisDataPlugin {

    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        // 按人员维度过滤报表列
        WorkflowAnalysisUtils.getPersonDimensionQuery(this.getQueryParam()).filterReportColumns(columns);
        // The helper changes the list in place before the parent sees it; the base helper's
        // filterReportColumns leaves it unchanged.
        return super.getColumns(columns);
    }

    @Override
    protected WorkflowReportType getReportType() {
        return WorkflowReportType.PERSON;
    }
}
