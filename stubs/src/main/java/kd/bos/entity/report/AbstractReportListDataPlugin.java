package kd.bos.entity.report;

import java.util.List;

import kd.bos.algo.DataSet;

/**
 * Stand-in for the platform's base of report list data plug-ins: the report runtime sets the query
 * parameter, asks the plug-in for its rows and lets it adjust the report's columns.
 */
public abstract class AbstractReportListDataPlugin {
	private ReportQueryParam queryParam;

	public abstract DataSet query(ReportQueryParam param, Object selectedObj) throws Throwable;

	public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
		return columns;
	}

	public ReportQueryParam getQueryParam() {
		return queryParam;
	}

	public void setQueryParam(ReportQueryParam queryParam) {
		this.queryParam = queryParam;
	}
}
