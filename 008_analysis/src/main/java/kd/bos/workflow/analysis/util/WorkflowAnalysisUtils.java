/*
 * Static helpers for analysis reports: service lookup, choice of the personnel dimension,
 * percentages and their text, the language-fallback column expression, data set keys and duration
 * column names.
 */
package kd.bos.workflow.analysis.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.workflow.analysis.personnel.GraphDimensionHelper;
import kd.bos.workflow.analysis.personnel.IDimensionHelper;
import kd.bos.workflow.analysis.personnel.TableDimensionHelper;
import kd.bos.workflow.analysis.service.WorkflowAnalysisService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * 流程分析工具类
 */
public class WorkflowAnalysisUtils {
	/** 报表自定义参数：为 true 时按图形维度查询人员效率 */
	public static final String GRAPH = "graph";

	public static WorkflowAnalysisService getWorkflowAnalysisService() {
		// Looks the service up through ServiceFactory on every call.
		return ServiceFactory.getService(WorkflowAnalysisService.class);
	}

	/**
	 * 人员效率的维度：图形（自定义参数 graph 为 true）或报表
	 */
	public static IDimensionHelper getPersonDimensionQuery(ReportQueryParam queryParam) {
		// Only a Boolean true under graph selects the graph dimension. A missing key, or the text
		// true, gives the table dimension.
		if (Boolean.TRUE.equals(queryParam.getCustomParam().get(GRAPH))) {
			return new GraphDimensionHelper();
		}
		return new TableDimensionHelper();
	}

	/**
	 * count 占 total 的百分比，保留两位小数；total 为空或 0 时为 0
	 */
	public static BigDecimal getPercentage(Long count, Long total) {
		if (count == null || total == null || total == 0) {
			// setScale(2) makes the zero print as 0.00, like the computed values.
			return BigDecimal.ZERO.setScale(2);
		}
		// For example, count 1 of total 3 gives 100 / 3 = 33.33 after half-up rounding, and 3 of 8
		// gives 37.50.
		return BigDecimal.valueOf(count * 100).divide(BigDecimal.valueOf(total), 2, RoundingMode.HALF_UP);
	}

	public static String getPercentageText(BigDecimal percentage) {
		// toPlainString avoids exponent notation, so 37.50 becomes 37.50%.
		return percentage.toPlainString() + "%";
	}

	/**
	 * 多语言字段：当前语言的名称（TL），没有时取基础表的名称（T）
	 */
	public static String getGeneralLangSQL(String entityName, String column, String alias) {
		// Column FPROCNAME gives COALESCE(TL.FPROCNAME, T.FPROCNAME). It relies on the aliases T
		// and TL used in the report queries.
		return String.format("COALESCE(TL.%s, T.%s)", column, column);
	}

	public static String createAlgoKey(String key) {
		// createAlgoKey("countByFilter") gives wf.analysis.countByFilter.
		return "wf.analysis." + key;
	}

	/** 分析表的总耗时字段（毫秒） */
	public static String getTotalDurationField() {
		return "FTOTALDURATION";
	}

	/** 分析表的最长耗时字段（毫秒） */
	public static String getMaxDurationField() {
		return "FMAXDURATION";
	}
}
