/*
 * Narrows the base per-assignee query for charts: only user id and the aggregate columns remain,
 * grouped by assignee id alone, sorted by average duration descending, with a top of 20.
 */
package kd.bos.workflow.analysis.personnel;

import java.util.Map;

import kd.bos.workflow.analysis.util.WorkflowAnalysisUtils;

/**
 * 用于图形的人员效率维度
 */
public class GraphDimensionHelper extends AbstractDimensionHelper {
    @Override
    public int getTop() {
        return 20;
    }

    @Override
    public Map<String, String> getQueryFieldsMap() {
        Map<String, String> fieldsMap = super.getQueryFieldsMap();
        // Must rebuild exactly the base key string, or the name column stays and no longer matches
        // the id-only group-by.
        fieldsMap.remove(
            WorkflowAnalysisUtils.getGeneralLangSQL("wf_personanalysis", "FASSIGNEE", "assignee"));
        fieldsMap.remove("T.FASSIGNEENUMBER");
        fieldsMap.remove("T.FASSIGNEEAVATAR");
        return fieldsMap;
    }

    @Override
    public String getOrderByFields() {
        return String.format("%s DESC ", "averageduration");
    }

    @Override
    public String getGroupByFields() {
        return "T.FASSIGNEEID";
    }
}
