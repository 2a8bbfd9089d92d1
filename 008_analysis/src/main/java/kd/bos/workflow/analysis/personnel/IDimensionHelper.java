package kd.bos.workflow.analysis.personnel;

import java.util.List;
import java.util.Map;

import kd.bos.entity.report.AbstractReportColumn;

/**
 * 人员效率维度查询接口
 * 
 */
public interface IDimensionHelper {
    /**
     * 获取TOP
     *
     * @return int 默认返回0
     */
    int getTop();

    /**
     * 获取 字段sql表达式 与 别名的映射map
     * 
     * @return map
     */
    Map<String, String> getQueryFieldsMap();

    /**
     * 获取分组字段SQL语句
     */
    String getGroupByFields();

    /**
     * 获取排序字段SQL语句
     */
    String getOrderByFields();

    /**
     * 过滤报表列
     *
     * @param columns 报表列
     */
    void filterReportColumns(List<AbstractReportColumn> columns);

    /**
     * 是否过滤该字段
     * 
     * @param column 字段名称
     * @return true or false
     */
    boolean filterReportColumn(String column);
}
