/*
 * Supplies the default per-assignee query parts for personnel efficiency analysis. These are a map
 * from SQL expressions to result aliases, a group-by list, ordering by user number, a top of zero
 * and no column filtering. Subclasses override single parts to narrow the query. Duration
 * aggregates are divided by 60000.0 and rounded to two places.
 */
package kd.bos.workflow.analysis.personnel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.workflow.analysis.util.WorkflowAnalysisUtils;

/**
 * 以人员为维度 效率分析查询抽象类 实现基础配置项
 * 
 */
public abstract class AbstractDimensionHelper implements IDimensionHelper {
    @Override
    public int getTop() {
        return 0;
    }

    @Override
    public Map<String, String> getQueryFieldsMap() {
        // Keys are SQL expressions and values are aliases, so a subclass drops a column by
        // removing its exact expression string.
        Map<String, String> fieldsMap = new HashMap<String, String>(8);
        fieldsMap.put("T.FASSIGNEEID", "userid");
        fieldsMap.put("T.FASSIGNEENUMBER", "usernumber");
        fieldsMap.put("T.FASSIGNEEAVATAR", "useravatar");
        // The localized name expression is itself the key, so a subclass removing it must build
        // the same string with the same arguments.
        fieldsMap.put(
            WorkflowAnalysisUtils.getGeneralLangSQL("wf_personanalysis", "FASSIGNEE", "assignee"),
            "username");
        fieldsMap.put("SUM(T.FINSTANCECOUNT)", "approvecount");
        String durationField = WorkflowAnalysisUtils.getTotalDurationField();
        String totalDuration = String.format("ROUND(SUM(T.%s)/60000.0, 2)", durationField);
        fieldsMap.put(totalDuration, "sumduration");

        // Average is total duration over total instance count, e.g. a duration sum of 120000 with
        // count 2 gives 120000/2/60000.0 = 1.00.
        String averageDuration = String.format("ROUND(SUM(T.%s)/SUM(T.FINSTANCECOUNT)/60000.0, 2)", durationField);
        fieldsMap.put(averageDuration, "averageduration");

        String maxDuration = String.format("ROUND(MAX(T.%s)/60000.0, 2)", WorkflowAnalysisUtils.getMaxDurationField());
        fieldsMap.put(maxDuration, "maxduration");
        return fieldsMap;
    }

    @Override
    public String getGroupByFields() {
        // Lists every non-aggregated column used by getQueryFieldsMap, plus TL.FASSIGNEE; a column
        // added to the map without being aggregated must also be added here.
        return String.format("%s,%s,%s,%s,%s", "T.FASSIGNEEID", "T.FASSIGNEENUMBER",
            "T.FASSIGNEEAVATAR", "T.FASSIGNEE",
            "TL.FASSIGNEE");
    }

    @Override
    public String getOrderByFields() {
        // Sorts on the alias produced from T.FASSIGNEENUMBER, so that expression must stay in the
        // map.
        return "usernumber";
    }

    @Override
    public void filterReportColumns(List<AbstractReportColumn> columns) {

    }

    @Override
    public boolean filterReportColumn(String column) {
        return false;
    }

    /**
     * 为人员效率分析创建算法key
     * 
     * @param key 自定义key
     * @return 算法key
     */
    protected String createPersonnelEfficiencyAlgoKey(String key) {
        // Namespaces the key, e.g. "x" becomes "personnelEfficiency.x" before createAlgoKey is
        // applied.
        return WorkflowAnalysisUtils.createAlgoKey(String.format("personnelEfficiency.%s", key));
    }
}
