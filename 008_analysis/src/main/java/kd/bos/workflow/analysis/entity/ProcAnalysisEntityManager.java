/*
 * Process analysis operations: clearing rows by a years value, plus the report data set, a map of
 * String keys to Long counts, and bar chart data, all from report query parameters.
 */
package kd.bos.workflow.analysis.entity;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.workflow.analysis.model.ProcAnalysisBarChartData;

public interface ProcAnalysisEntityManager {

	void clearByYears(String years);

	DataSet getAnalysisReportDataSet(ReportQueryParam queryParam);

	Map<String, Long> getEntityProcessStatistics(ReportQueryParam queryParam);

	List<ProcAnalysisBarChartData> getProcAnalysisBarChartDatas(ReportQueryParam queryParam);
}
