/*
 * Reads, deletes and aggregates per-node workflow analysis rows stored in T_WF_NODEANALYSIS for a
 * bar chart and a grouped report. Each query builds its SQL text in a StringBuilder and collects
 * the bind values in a separate list. The two are appended in the same order, so placeholders and
 * params.toArray() stay aligned. The parent class helpers add the FROM, JOIN and WHERE part, and
 * for the report they also add the head filters and ORDER BY. getQueryFieldsMap supplies the
 * report's select expressions keyed to their aliases, and convertParam parses filter values for
 * those aliases into numbers.
 */
package kd.bos.workflow.analysis.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.workflow.analysis.model.NodeAnalysisBarChartData;
import kd.bos.workflow.analysis.util.WorkflowAnalysisUtils;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;

/**
 * 流程节点分析数据的实体管理类
 */
public class NodeAnalysisEntityManagerImpl extends AbstractAnalysisEntityManagerImpl<NodeAnalysisEntity>
		implements NodeAnalysisEntityManager {

	public NodeAnalysisEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
		super(processEngineConfiguration);
	}

	@Override
	public Class<? extends NodeAnalysisEntity> getManagedEntityClass() {
		return NodeAnalysisEntityImpl.class;
	}

	@Override
	public String getSelectFields() {
		return String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
				"id", "procdefid", "schemeid", "procnumber", "procname", "entitynumber", "entityname",
				"orgunitid", "nodeid", "nodename", "nodetype", "nodetypename", "years",
				"instancecount", "totalduration", "maxduration"
		);
	}

	@Override
	public void clearByYears(String years) {
		// Deletes through the ORM entity wf_nodeanalysis rather than the table name from
		// getTableName. Every row whose years equals the argument is removed, whatever its other
		// columns hold.
		QFilter[] filters = {new QFilter("years", "=", years)};
		DeleteServiceHelper.delete("wf_nodeanalysis", filters);
	}

	@Override
	public List<NodeAnalysisBarChartData> getNodeAnalysisBarChartDatas(ReportQueryParam queryParam) {
		// Only the 20 nodes with the highest average duration come back, and the list's initial
		// capacity matches that limit.
		int limit = 20;
		List<NodeAnalysisBarChartData> datas = new ArrayList<>(limit);
		StringBuilder sql = new StringBuilder();
		List<Object> params = new ArrayList<>();
		sql.append("SELECT TOP ").append(limit).append(" ");
		sql.append("T.FNODEID ").append("nodeid").append(", ");
		sql.append(WorkflowAnalysisUtils.getGeneralLangSQL(getEntityName(), "FPROCNAME", "procname")).append(" ").append("procname").append(", ");
		sql.append(WorkflowAnalysisUtils.getGeneralLangSQL(getEntityName(), "FNODENAME", "nodename")).append(" ").append("nodename").append(", ");
		// Gives the average per instance, divided by 60000.0 and rounded to two places; for
		// example, a summed duration of 270000 over 3 instances gives 270000/3/60000.0 = 1.5.
		sql.append(String.format("ROUND(SUM(T.%s)/SUM(T.FINSTANCECOUNT)/60000.0, 2) AVERAGEDURATION ", getTotalDurationField()));
		appendFromJoinAndWhereSQL(sql, queryParam, params);
		// Every column the selected expressions use outside an aggregate must be grouped, which is
		// why both the T and the TL name columns appear here.
		sql.append("GROUP BY T.FNODEID, T.FPROCNAME, T.FNODENAME,TL.FPROCNAME, TL.FNODENAME ");
		sql.append("ORDER BY AVERAGEDURATION DESC ");
		// try-with-resources closes the DataSet after all rows are copied into beans, and the
		// columns are read by the aliases given in the SELECT above.
		try (DataSet ds = DB.queryDataSet(WorkflowAnalysisUtils.createAlgoKey("node.queryNodeAnalysisBarChartDatas"), DBRoute.workflow,
				sql.toString(), params.toArray())) {
			for (Row row : ds) {
				NodeAnalysisBarChartData data = new NodeAnalysisBarChartData();
				data.setProcName(row.getString("PROCNAME"));
				data.setNodeName(row.getString("NODENAME"));
				data.setNodeId(row.getString("NODEID"));
				data.setAverageDuration(row.getDouble("AVERAGEDURATION"));
				datas.add(data);
			}
		}
		return datas;
	}

	@Override
	public DataSet getAnalysisReportDataSet(ReportQueryParam queryParam) {
		StringBuilder sql = new StringBuilder();
		List<Object> params = new ArrayList<>();
		sql.append("SELECT ");

		appendQueryFields(queryParam, sql);
		appendFromJoinAndWhereSQL(sql, queryParam, params);

		// This must list every plain column that getQueryFieldsMap selects, plus the TL name
		// columns. A non-aggregate field added to that map needs a matching entry here, or the
		// grouped select is invalid.
		sql.append("GROUP BY T.FPROCNUMBER, T.FNODEID, T.FNODETYPE, T.FENTITYNUMBER, T.FENTITYNAME, T.FPROCNAME, T.FNODETYPENAME, T.FNODENAME, TL.FENTITYNAME, TL.FPROCNAME, TL.FNODETYPENAME, TL.FNODENAME ");

		// Clause order matters: head filters wrap the grouped query, and ORDER BY follows on the
		// outer query.
		appendHeaderFilter(sql, queryParam, params);
		appendOrderBySQL(sql, queryParam);

		return DB.queryDataSet(WorkflowAnalysisUtils.createAlgoKey("node.getAnalysisReportDatas"), DBRoute.workflow, sql.toString(), params.toArray());
	}

	@Override
	protected void appendCommonConditionFilter(StringBuilder sql, FilterInfo filterInfo, List<Object> params) {
		super.appendCommonConditionFilter(sql, filterInfo, params);
		// On top of the parent's common conditions, the activitytype filter item restricts the
		// FNODETYPE column.
		appendConditionAndParam(filterInfo, sql, "activitytype", "FNODETYPE", params);
	}

	@Override
	protected void appendFindProcDefIdSQLAndParam(Map<String, Object> params, StringBuilder sql, List<Object> queryParams) {
		String procName = (String) params.get("procname");
		String nodeId = (String) params.get("nodeid");
		String nodeName = (String) params.get("nodename");
		// The boolean is true for the two name fields and false for nodeid, and the three calls
		// run in this fixed order so the SQL and queryParams stay in step.
		appendFindProcDefIdSQLAndParam(sql, queryParams, "procname", procName, true);
		appendFindProcDefIdSQLAndParam(sql, queryParams, "nodeid", nodeId, false);
		appendFindProcDefIdSQLAndParam(sql, queryParams, "nodename", nodeName, true);
	}

	@Override
	protected String getTableName() {
		return "T_WF_NODEANALYSIS";
	}

	@Override
	protected Map<String, String> getQueryFieldsMap(ReportQueryParam queryParam) {
		Map<String, String> fieldsMap = new HashMap<>();
		fieldsMap.put("T.FPROCNUMBER", "procnumber");
		fieldsMap.put("T.FNODEID", "nodeid");
		fieldsMap.put("T.FNODETYPE", "nodetype");
		fieldsMap.put("T.FENTITYNUMBER", "entitynumber");
		fieldsMap.put(WorkflowAnalysisUtils.getGeneralLangSQL(getEntityName(), "FPROCNAME", "procname"), "procname");
		fieldsMap.put(WorkflowAnalysisUtils.getGeneralLangSQL(getEntityName(), "FENTITYNAME", "entityname"), "entityname");
		fieldsMap.put(WorkflowAnalysisUtils.getGeneralLangSQL(getEntityName(), "FNODENAME", "nodename"), "nodename");
		fieldsMap.put(WorkflowAnalysisUtils.getGeneralLangSQL(getEntityName(), "FNODETYPENAME", "nodetypename"), "nodetypename");
		// Keys are SQL expressions and values are the aliases that convertParam switches on; a
		// HashMap keeps no insertion order.
		fieldsMap.put("SUM(FINSTANCECOUNT)", "executecount");
		String durationField = getTotalDurationField();
		String totalDuration = String.format("ROUND(SUM(%s)/60000.0, 2)", durationField);
		fieldsMap.put(totalDuration, "sumduration");
		String averageDuration = String.format("ROUND(SUM(%s)/SUM(FINSTANCECOUNT)/60000.0, 2)", durationField);
		fieldsMap.put(averageDuration, "averageduration");
		// maxduration takes MAX over the field from WorkflowAnalysisUtils, not the SUM of
		// getTotalDurationField, so it is the single largest stored value scaled by 60000.0.
		String maxDuration = String.format("ROUND(MAX(%s)/60000.0, 2)", WorkflowAnalysisUtils.getMaxDurationField());
		fieldsMap.put(maxDuration, "maxduration");
		return fieldsMap;
	}

	@Override
	protected Object convertParam(String field, Object param) {
		// Filter values for the numeric aliases are cast to String and parsed. A non-numeric
		// string makes Long.valueOf or Double.valueOf throw NumberFormatException, and any other
		// alias falls through to the parent.
		switch (field) {
			case "executecount":
				return Long.valueOf((String) param);
			case "sumduration":
			case "averageduration":
			case "maxduration":
				return Double.valueOf((String) param);
			default:
				return super.convertParam(field, param);
		}
	}

}
