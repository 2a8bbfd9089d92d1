/*
 * Node analysis operations: clearing rows by a years value, and building the report data set and
 * bar chart data from report query parameters.
 */
package kd.bos.workflow.analysis.entity;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.workflow.analysis.model.NodeAnalysisBarChartData;

public interface NodeAnalysisEntityManager {

	void clearByYears(String years);

	DataSet getAnalysisReportDataSet(ReportQueryParam queryParam);

	List<NodeAnalysisBarChartData> getNodeAnalysisBarChartDatas(ReportQueryParam queryParam);
}
