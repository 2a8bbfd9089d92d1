/*
 * Person analysis operations: clearing by years, the report data set, and a count by user and node
 * type.
 */
package kd.bos.workflow.analysis.entity;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;

public interface PersonAnalysisEntityManager {

	void clearByYears(String years);

	DataSet getAnalysisReportDataSet(ReportQueryParam queryParam);

	long countByUserIdAndNodeType(Long userId, String nodeType);
}
