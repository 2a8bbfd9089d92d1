package kd.bos.workflow.analysis.personnel;

/**
 * 用于报表的人员效率维度：基础配置项
 */
public class TableDimensionHelper extends AbstractDimensionHelper {
}
