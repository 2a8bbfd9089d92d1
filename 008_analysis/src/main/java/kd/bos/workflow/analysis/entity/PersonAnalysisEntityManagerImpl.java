/*
 * Builds per-assignee workflow analysis reports from T_WF_PERSONANALYSIS, with an IDimensionHelper
 * chosen from the query parameters. That helper decides the selected columns, the grouping, the
 * default ordering and the row limit. The report SQL is assembled as select fields, then the
 * parent's FROM/JOIN/WHERE, GROUP BY, optional head filters and ORDER BY, with bind values
 * appended to a list in the same sequence. Graph dimensions skip head filters and always use the
 * helper's ordering. Other dimensions fall back to that ordering only when the parent adds no
 * ORDER BY.
 */
package kd.bos.workflow.analysis.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.workflow.analysis.personnel.GraphDimensionHelper;
import kd.bos.workflow.analysis.personnel.IDimensionHelper;
import kd.bos.workflow.analysis.util.WorkflowAnalysisUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;

public class PersonAnalysisEntityManagerImpl extends AbstractAnalysisEntityManagerImpl<PersonAnalysisEntity>
		implements PersonAnalysisEntityManager {

	public PersonAnalysisEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
		super(processEngineConfiguration);
	}

	@Override
	public Class<? extends PersonAnalysisEntity> getManagedEntityClass() {
		return PersonAnalysisEntityImpl.class;
	}

	@Override
	public String getSelectFields() {
		return String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
				"id", "procdefid", "schemeid", "procnumber", "procname", "entitynumber", "entityname",
				"orgunitid", "nodeid", "nodename", "nodetype", "nodetypename", "assigneeid", "assignee",
				"assigneenumber", "assigneeavatar", "years", "instancecount", "totalduration", "maxduration"
		);
	}

	@Override
	public void clearByYears(String years) {
		// Removes every wf_personanalysis row whose years equals the argument.
		QFilter[] filters = {new QFilter("years", "=", years)};
		DeleteServiceHelper.delete("wf_personanalysis", filters);
	}

	@Override
	public DataSet getAnalysisReportDataSet(ReportQueryParam queryParam) {
		IDimensionHelper dimensionQuery = WorkflowAnalysisUtils.getPersonDimensionQuery(queryParam);
		StringBuilder sql = new StringBuilder();
		List<Object> params = new ArrayList<>();
		sql.append("SELECT ");
		String topSql = "";
		int top = dimensionQuery.getTop();
		// A top of zero or below leaves the query without a TOP clause.
		if (top > 0) {
			topSql = new StringBuilder("TOP ").append(top).append(" ").toString();
		}
		FilterInfo filterInfo = queryParam.getFilter();
		// TOP goes on this select only when there are no head filters or the dimension is a graph.
		// In every other case topSql is handed to appendHeaderFilter instead.
		if (filterInfo == null || WfUtils.isEmptyForCollection(filterInfo.getHeadFilters())
				|| dimensionQuery instanceof GraphDimensionHelper) {
			sql.append(topSql);
		}
		Map<String, String> fieldsMap = dimensionQuery.getQueryFieldsMap();
		int index = 1;
		int size = fieldsMap.size();
		for (Map.Entry<String, String> entry : fieldsMap.entrySet()) {
			// The last argument is true only for the final entry; with 3 fields the checks are
			// 1==3, 2==3 and 3==3, so only the third is true.
			appendField(sql, entry.getKey(), entry.getValue(), index++ == size);
		}
		appendFromJoinAndWhereSQL(sql, queryParam, params);

		sql.append("GROUP BY ").append(dimensionQuery.getGroupByFields()).append(" ");

		// Graph reports never get head filters. They wrap the grouped query, and ORDER BY follows
		// on the outer query.
		if (!(dimensionQuery instanceof GraphDimensionHelper)) {
			appendHeaderFilter(sql, topSql, queryParam, params);
		}

		if (dimensionQuery instanceof GraphDimensionHelper) {
			sql.append("ORDER BY ").append(dimensionQuery.getOrderByFields());
		} else {
			// The parent reports whether it appended an ORDER BY, and when it did not, the
			// dimension's default ordering is added so the result is still sorted.
			boolean appended = super.appendOrderBySQL(sql, queryParam);
			if (appended == false) {
				sql.append("ORDER BY ").append(dimensionQuery.getOrderByFields());
			}
		}

		return DB.queryDataSet(WorkflowAnalysisUtils.createAlgoKey("person.getAnalysisReportDatas"), DBRoute.workflow, sql.toString(),
				params.toArray());
	}

	@Override
	protected void appendCommonConditionFilter(StringBuilder sql, FilterInfo filterInfo, List<Object> params) {
		// Adds the node type condition and the user filter on FASSIGNEEID after the parent's
		// common conditions.
		super.appendCommonConditionFilter(sql, filterInfo, params);
		appendConditionAndParam(filterInfo, sql, "activitytype", "FNODETYPE", params);
		appendConditionAndParam(filterInfo, sql, "user", "FASSIGNEEID", params);
	}

	@Override
	protected boolean filterHeaderFilter(ReportQueryParam queryParam, String property) {
		// Whether a head filter property applies is decided by the current dimension's report
		// columns.
		IDimensionHelper dimensionQuery = WorkflowAnalysisUtils.getPersonDimensionQuery(queryParam);
		return dimensionQuery.filterReportColumn(property);
	}

	@Override
	protected void appendFindProcDefIdSQLAndParam(Map<String, Object> params, StringBuilder sql, List<Object> queryParams) {
		String dimension = (String) params.get("dimension");
		Long userId = (Long) params.get("userid");
		// The assignee condition is always added. Node fields are added only for dimension "all",
		// and org, entity and process only for "personnel"; any other dimension gets the assignee
		// condition alone.
		appendFindProcDefIdSQLAndParam(sql, queryParams, "assigneeid", userId, false);
		if ("all".equals(dimension)) {
			String nodeId = (String) params.get("nodeid");
			String nodeName = (String) params.get("nodename");
			appendFindProcDefIdSQLAndParam(sql, queryParams, "nodeid", nodeId, false);
			appendFindProcDefIdSQLAndParam(sql, queryParams, "nodename", nodeName, false);
		}
		if ("personnel".equals(dimension)) {
			Object org = params.get("org");
			appendFindProcDefIdSQLAndParam(sql, queryParams, "orgunitid", org, false);
			Object entity = params.get("entity");
			appendFindProcDefIdSQLAndParam(sql, queryParams, "entitynumber", entity, false);
			Object process = params.get("process");
			appendFindProcDefIdSQLAndParam(sql, queryParams, "procdefid", process, false);
		}
	}

	@Override
	protected String getTableName() {
		return "T_WF_PERSONANALYSIS";
	}

	@Override
	protected Map<String, String> getQueryFieldsMap(ReportQueryParam queryParam) {
		// The select expressions come wholly from the dimension helper, so only aliases named in
		// convertParam below are parsed as numbers.
		IDimensionHelper dimensionQuery = WorkflowAnalysisUtils.getPersonDimensionQuery(queryParam);
		return dimensionQuery.getQueryFieldsMap();
	}

	@Override
	protected Object convertParam(String field, Object param) {
		// The value is cast to String, then approvecount parses to Long and the duration aliases
		// to Double. A non-numeric string throws NumberFormatException, and other fields go to the
		// parent.
		switch (field) {
			case "approvecount":
				return Long.valueOf((String) param);
			case "sumduration":
			case "averageduration":
			case "maxduration":
				return Double.valueOf((String) param);
			default:
				return super.convertParam(field, param);
		}
	}

	@Override
	public long countByUserIdAndNodeType(Long userId, String nodeType) {
		// Counts rows that match both the assignee and the node type, since the two filters apply
		// together.
		QFilter[] filters = {new QFilter("assigneeid", "=", userId),
							 new QFilter("nodetype", "=", nodeType)};

		return countByFilter("id", filters, true);
	}

}
