/*
 * Aggregates per-process workflow analysis rows from T_WF_PROCANALYSIS into chart data and a
 * report DataSet, and deletes rows for a given years value. Every query shares the parent's
 * FROM/JOIN/WHERE builder, with SQL text and bind values appended in step so the placeholders
 * match params.toArray(). Durations are summed or averaged per instance, divided by 3600000.0 and
 * rounded to two decimals, where the node manager divides by 60000.0. getQueryFieldsMap and
 * convertParam must agree on the aliases used for head filters.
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
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.workflow.analysis.model.ProcAnalysisBarChartData;
import kd.bos.workflow.analysis.util.WorkflowAnalysisUtils;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;

/**
 * 流程分析数据的实体管理类
 */
public class ProcAnalysisEntityManagerImpl extends AbstractAnalysisEntityManagerImpl<ProcAnalysisEntity>
		implements ProcAnalysisEntityManager {

	public ProcAnalysisEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
		super(processEngineConfiguration);
	}

	@Override
	public Class<? extends ProcAnalysisEntity> getManagedEntityClass() {
		return ProcAnalysisEntityImpl.class;
	}

	@Override
	public String getSelectFields() {
		return String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
				"id", "procdefid", "procnumber", "procname", "procversion", "entitynumber", "entityname",
				"orgunitid", "years", "instancecount", "totalduration"
		);
	}

	@Override
	public void clearByYears(String years) {
		QFilter[] filters = {new QFilter("years", "=", years)};
		// Removes every wf_procanalysis row whose years equals the argument.
		DeleteServiceHelper.delete("wf_procanalysis", filters);
	}

	@Override
	public Map<String, Long> getEntityProcessStatistics(ReportQueryParam queryParam) {
		// At most 8 entity names come back, those with the largest summed instance counts.
		int limit = 8;
		Map<String, Long> map = new HashMap<>(limit);
		StringBuilder sql = new StringBuilder();
		List<Object> params = new ArrayList<>();
		sql.append("SELECT TOP ").append(limit).append(" ");
		sql.append("T.FENTITYNAME ENTITYNAME, SUM(T.FINSTANCECOUNT) INSTANCECOUNT ");
		appendFromJoinAndWhereSQL(sql, queryParam, params);
		// Grouping is by the raw T.FENTITYNAME alone, and that raw name, not a TL value, becomes
		// the map key.
		sql.append("GROUP BY T.FENTITYNAME ");
		sql.append("ORDER BY INSTANCECOUNT DESC ");

		try (DataSet ds = DB.queryDataSet(WorkflowAnalysisUtils.createAlgoKey("process.queryEntityProcessStatistics"), DBRoute.workflow,
				sql.toString(), params.toArray())) {
			for (Row row : ds) {
				map.put(row.getString("ENTITYNAME"), row.getLong("INSTANCECOUNT"));
			}
		}

		return map;
	}

	@Override
	public List<ProcAnalysisBarChartData> getProcAnalysisBarChartDatas(ReportQueryParam queryParam) {
		// Only the 10 processes with the highest average duration are returned.
		int limit = 10;
		List<ProcAnalysisBarChartData> datas = new ArrayList<>(limit);
		StringBuilder sql = new StringBuilder();
		List<Object> params = new ArrayList<>();
		sql.append("SELECT TOP ").append(limit).append(" ");
		sql.append("T.FPROCNUMBER PROCNUMBER, ");
		sql.append(WorkflowAnalysisUtils.getGeneralLangSQL(getEntityName(), "FPROCNAME", "procname")).append(" ").append("procname").append(", ");
		// For example, a summed duration of 7200000 over 2 instances gives 7200000/2/3600000.0 =
		// 1.0.
		sql.append(String.format("ROUND(SUM(T.%s)/SUM(T.FINSTANCECOUNT)/3600000.0, 2) AVERAGEDURATION ", getTotalDurationField()));
		appendFromJoinAndWhereSQL(sql, queryParam, params);
		// The TL name column is grouped too, because the selected name expression uses it outside
		// an aggregate.
		sql.append("GROUP BY T.FPROCNUMBER, T.FPROCNAME, TL.FPROCNAME ");
		sql.append("ORDER BY AVERAGEDURATION DESC ");
		try (DataSet ds = DB.queryDataSet(WorkflowAnalysisUtils.createAlgoKey("process.queryProcAnalysisBarChartDatas"), DBRoute.workflow,
				sql.toString(), params.toArray())) {
			for (Row row : ds) {
				ProcAnalysisBarChartData data = new ProcAnalysisBarChartData();
				data.setProcName(row.getString("PROCNAME"));
				data.setProcNumber(row.getString("PROCNUMBER"));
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

		// Must list each plain column from getQueryFieldsMap together with the TL name columns; a
		// non-aggregate field added to the map needs a matching entry here.
		sql.append("GROUP BY T.FPROCNUMBER, T.FPROCNAME, T.FENTITYNAME, TL.FPROCNAME, TL.FENTITYNAME ");

		// Head filters wrap the grouped query, and ORDER BY follows on the outer query.
		appendHeaderFilter(sql, queryParam, params);
		appendOrderBySQL(sql, queryParam);

		return DB.queryDataSet(WorkflowAnalysisUtils.createAlgoKey("process.getAnalysisReportDatas"), DBRoute.workflow, sql.toString(), params.toArray());
	}

	@Override
	protected void appendFindProcDefIdSQLAndParam(Map<String, Object> params, StringBuilder sql, List<Object> queryParams) {
		String procNumber = (String) params.get("procnumber");
		String procName = (String) params.get("procname");
		// procnumber is passed with false and procname with true, and they are appended in this
		// order so the SQL and queryParams stay aligned.
		appendFindProcDefIdSQLAndParam(sql, queryParams, "procnumber", procNumber, false);
		appendFindProcDefIdSQLAndParam(sql, queryParams, "procname", procName, true);
	}

	@Override
	protected String getTableName() {
		return "T_WF_PROCANALYSIS";
	}

	@Override
	protected Map<String, String> getQueryFieldsMap(ReportQueryParam queryParam) {
		Map<String, String> fieldsMap = new HashMap<>();
		fieldsMap.put("T.FPROCNUMBER", "procnumber");
		fieldsMap.put(WorkflowAnalysisUtils.getGeneralLangSQL(getEntityName(), "FPROCNAME", "procname"), "procname");
		fieldsMap.put(WorkflowAnalysisUtils.getGeneralLangSQL(getEntityName(), "FENTITYNAME", "entityname"), "entityname");
		String durationField = getTotalDurationField();
		// Uses the same hour scaling as the bar chart: sumduration is the plain total, and
		// averageduration first divides it by SUM(FINSTANCECOUNT).
		String totalDuration = String.format("ROUND(SUM(%s)/3600000.0, 2)", durationField);
		fieldsMap.put(totalDuration, "sumduration");
		String averageDuration = String.format("ROUND(SUM(%s)/SUM(FINSTANCECOUNT)/3600000.0, 2)", durationField);
		fieldsMap.put(averageDuration, "averageduration");
		fieldsMap.put("SUM(FINSTANCECOUNT)", "instancecount");
		return fieldsMap;
	}

	@Override
	protected Object convertParam(String field, Object param) {
		// Only instancecount and the two duration aliases are parsed here, from String to Long or
		// Double. A non-numeric string throws NumberFormatException, and other fields go to the
		// parent.
		switch (field) {
			case "instancecount":
				return Long.valueOf((String) param);
			case "sumduration":
			case "averageduration":
				return Double.valueOf((String) param);
			default:
				return super.convertParam(field, param);
		}
	}

}
