/*
 * Base for report data plugins. query passes the subclass's report type and the query parameters
 * to the workflow analysis service, which builds the DataSet, so subclasses only choose the type.
 * The obj argument is not used.
 */
package kd.bos.workflow.analysis.plugin.data;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.workflow.analysis.enumeration.WorkflowReportType;
import kd.bos.workflow.analysis.service.WorkflowAnalysisService;
import kd.bos.workflow.analysis.util.WorkflowAnalysisUtils;

/**
 * 工作流流程分析数据插件 抽象类 用流程分析查询获取流程分析数据
 */
public abstract class AbstractWorkflowAnalysisDataPlugin extends AbstractReportListDataPlugin {

    @Override
    public DataSet query(ReportQueryParam param, Object obj) throws Throwable {
        return this.getAnalysisService().getAnalysisReportDataSet(this.getReportType(), param);
    }

    /**
     * The service is fetched from WorkflowAnalysisUtils on each call; overriding this method swaps
     * the service for every query.
     */
    protected WorkflowAnalysisService getAnalysisService() {
        return WorkflowAnalysisUtils.getWorkflowAnalysisService();
    }

    /**
     * 子类必须重写该方法 标识 报表类型
     * 
     * @return 返回WorkflowReportType类中相应的报表类型
     */
    protected abstract WorkflowReportType getReportType();

}
