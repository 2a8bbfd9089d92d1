/*
 * Builds parameterized SQL for analysis reports over an analysis table T left-joined to its
 * language table TL. Subclasses supply the table, the field expressions with their aliases, and
 * the conditions taken from custom parameters. The helpers append the select fields, the
 * FROM/WHERE part, the sort order and a wrapping head-filter query. Each helper that writes a ?
 * placeholder adds its value to the same parameter list at that moment, so values stay in the
 * order their placeholders appear.
 */
package kd.bos.workflow.analysis.entity;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.analysis.util.WorkflowAnalysisUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;

/**
 * 流程分析数据实体管理类的基类：拼装分析表（T）与其多语言表（TL）上的报表查询
 */
public abstract class AbstractAnalysisEntityManagerImpl<E> {
	/**
	 * Engine configuration handed in by the constructor and kept for subclasses.
	 */
	protected final ProcessEngineConfigurationImpl processEngineConfiguration;

	public AbstractAnalysisEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
		this.processEngineConfiguration = processEngineConfiguration;
	}

	public abstract Class<? extends E> getManagedEntityClass();

	public abstract String getSelectFields();

	/** 分析表名，如 T_WF_NODEANALYSIS */
	protected abstract String getTableName();

	/** 查询字段：SQL 表达式 → 报表字段名 */
	protected abstract Map<String, String> getQueryFieldsMap(ReportQueryParam queryParam);

	/** 按自定义参数追加条件 */
	protected abstract void appendFindProcDefIdSQLAndParam(Map<String, Object> params, StringBuilder sql, List<Object> queryParams);

	/** 实体名：表 t_x 的实体为 x */
	public String getEntityName() {
		// For T_WF_NODEANALYSIS, the first two characters are dropped and the rest is lowercased,
		// giving wf_nodeanalysis. countByFilter queries that name as an entity.
		return getTableName().substring(2).toLowerCase();
	}

	protected String getTotalDurationField() {
		return WorkflowAnalysisUtils.getTotalDurationField();
	}

	protected void appendQueryFields(ReportQueryParam queryParam, StringBuilder sql) {
		Map<String, String> fieldsMap = getQueryFieldsMap(queryParam);
		int index = 1;
		for (Map.Entry<String, String> entry : fieldsMap.entrySet()) {
			// The entry whose running index equals the map size is the last one, so it ends with a
			// space instead of a comma. Two entries give "expr1 a1, expr2 a2 ", and an empty map
			// appends nothing.
			appendField(sql, entry.getKey(), entry.getValue(), index++ == fieldsMap.size());
		}
	}

	protected void appendField(StringBuilder sql, String expression, String alias, boolean last) {
		sql.append(expression).append(' ').append(alias).append(last ? " " : ", ");
	}

	/**
	 * FROM 分析表 T LEFT JOIN 多语言表 TL（当前语言） WHERE 报表过滤条件与自定义参数条件
	 */
	protected void appendFromJoinAndWhereSQL(StringBuilder sql, ReportQueryParam queryParam, List<Object> params) {
		String table = getTableName();
		// The left join keeps analysis rows that have no row for the current language, with their
		// TL columns null.
		sql.append("FROM ").append(table).append(" T LEFT JOIN ").append(table)
				.append("_L TL ON TL.FID = T.FID AND TL.FLOCALEID = ? ");
		// The locale value is added before any condition because its placeholder comes first in
		// the text.
		params.add(Lang.get().name());
		// 1 = 1 lets every appended condition start with AND, whether or not any follows.
		sql.append("WHERE 1 = 1 ");
		if (queryParam.getFilter() != null) {
			appendCommonConditionFilter(sql, queryParam.getFilter(), params);
		}
		appendFindProcDefIdSQLAndParam(queryParam.getCustomParam(), sql, params);
	}

	/** 各报表共有的过滤条件：子类追加各自的条件 */
	protected void appendCommonConditionFilter(StringBuilder sql, FilterInfo filterInfo, List<Object> params) {
	}

	/** 过滤项 filterKey 有值时追加 T.column = 值 */
	protected void appendConditionAndParam(FilterInfo filterInfo, StringBuilder sql, String filterKey, String column, List<Object> params) {
		Object value = filterInfo.getValue(filterKey);
		// A blank value appends neither a condition nor a parameter, which keeps placeholders and
		// values in step.
		if (StringUtils.isNotBlank(value)) {
			sql.append("AND T.").append(column).append(" = ? ");
			params.add(value);
		}
	}

	/** 参数有值时追加字段条件；多语言字段比较当前语言的名称 */
	protected void appendFindProcDefIdSQLAndParam(StringBuilder sql, List<Object> queryParams, String field, Object value, boolean isLang) {
		if (!StringUtils.isNotBlank(value)) {
			return;
		}
		// Field procname becomes column FPROCNAME. With isLang the condition is
		// COALESCE(TL.FPROCNAME, T.FPROCNAME) = ?, otherwise it is T.FPROCNAME = ?.
		String column = "F" + field.toUpperCase();
		sql.append("AND ").append(isLang ? WorkflowAnalysisUtils.getGeneralLangSQL(getEntityName(), column, field) : "T." + column)
				.append(" = ? ");
		queryParams.add(value);
	}

	/** 用户的排序；有则追加 ORDER BY 并返回 true */
	protected boolean appendOrderBySQL(StringBuilder sql, ReportQueryParam queryParam) {
		String sortInfo = queryParam.getSortInfo();
		// A blank sort leaves the SQL unchanged.
		if (!StringUtils.isNotBlank(sortInfo)) {
			return false;
		}
		sql.append("ORDER BY ").append(sortInfo).append(' ');
		return true;
	}

	protected void appendHeaderFilter(StringBuilder sql, ReportQueryParam queryParam, List<Object> params) {
		appendHeaderFilter(sql, "", queryParam, params);
	}

	/**
	 * 表头过滤：整条查询作为子查询 H，按报表字段过滤，topSql 限制其行数
	 */
	protected void appendHeaderFilter(StringBuilder sql, String topSql, ReportQueryParam queryParam, List<Object> params) {
		FilterInfo filterInfo = queryParam.getFilter();
		// Without head filters, the query is left unwrapped.
		if (filterInfo == null || WfUtils.isEmptyForCollection(filterInfo.getHeadFilters())) {
			return;
		}
		StringBuilder where = new StringBuilder();
		// Report field names are aliases of the inner select, and a WHERE in that same select
		// cannot refer to them, so the conditions go on the outer alias H. A skipped field adds
		// neither a condition nor a value.
		for (QFilter filter : filterInfo.getHeadFilters()) {
			if (filterHeaderFilter(queryParam, filter.getProperty())) {
				continue;
			}
			where.append("AND H.").append(filter.getProperty()).append(' ').append(filter.getCP()).append(" ? ");
			params.add(convertParam(filter.getProperty(), filter.getValue()));
		}
		// The head-filter values were appended after those of the inner query, matching the order
		// of their placeholders. topSql sits right before * with no separator. For example, SELECT
		// a x FROM … becomes SELECT * FROM (SELECT a x FROM …) H WHERE 1 = 1 AND H.x > ? .
		sql.insert(0, "SELECT " + topSql + "* FROM (").append(") H WHERE 1 = 1 ").append(where);
	}

	/** 是否略过该字段的表头过滤 */
	protected boolean filterHeaderFilter(ReportQueryParam queryParam, String property) {
		return false;
	}

	/** 表头过滤值转为字段的类型 */
	protected Object convertParam(String field, Object param) {
		return param;
	}

	protected long countByFilter(String field, QFilter[] filters, boolean distinct) {
		// Counts the field's values, distinct or not, over the entity named by getEntityName.
		// try-with-resources closes the data set even when counting throws.
		try (DataSet ds = QueryServiceHelper.queryDataSet(WorkflowAnalysisUtils.createAlgoKey("countByFilter"), getEntityName(),
				field, filters, null)) {
			return ds.count(field, distinct);
		}
	}
}
