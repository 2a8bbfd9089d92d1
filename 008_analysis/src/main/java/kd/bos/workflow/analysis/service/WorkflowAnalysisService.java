package kd.bos.workflow.analysis.service;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.workflow.analysis.enumeration.WorkflowReportType;

/**
 * 流程分析服务
 */
public interface WorkflowAnalysisService {

	/**
	 * 按报表类型查询流程分析报表数据，调用方负责关闭
	 */
	DataSet getAnalysisReportDataSet(WorkflowReportType reportType, ReportQueryParam queryParam);
}
