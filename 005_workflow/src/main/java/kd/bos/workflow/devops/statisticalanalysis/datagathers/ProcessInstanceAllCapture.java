/*
 * Keeps a running total of process instances per process type, leaving out rows whose fendtype is
 * '20'. capture adds an indicator's addCount to the stored behavior row for this number and type.
 * If no such row exists yet, it seeds one from the first baseline returned by the inherited fetch.
 * fetch prefers stored rows and only falls back to the inherited fetch when none exist. Display
 * names come from ProcessInstanceCapture's enum labels.
 */
package kd.bos.workflow.devops.statisticalanalysis.datagathers;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.devops.entity.BehaviorCollectorEntity;
import kd.bos.workflow.devops.statisticalanalysis.utils.CaptureUtils;
import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.engine.MultiLangEnumBridge;

/**
 * @Description 工作流引擎使用统计——按流程类型（工作流、业务流）统计流程实例总数
 */
public class ProcessInstanceAllCapture extends AbstractSqlCapture {
    public static final String NUMBER = "processInstanceAll";

    @Override
    public void capture(IndicatorInfo indicatorInfo) {
        // The processType entry of the special property selects the row; without a non-blank value
        // nothing is recorded.
        if (indicatorInfo.getSpecialProperty() != null) {
            Object processType = indicatorInfo.getSpecialProperty().get("processType");
            if (StringUtils.isNotBlank(processType)) {
                List<BehaviorCollectorEntity> entitys = DevopsUtils.getWorkflowDevopsService()
                        .findBehaviorInfoByNumberAndType(NUMBER, processType.toString());
                if (!entitys.isEmpty()) {
                    // Existing row: for example, a stored total of 120 plus an addCount of 3 saves
                    // 123, with the update flag set to true.
                    entitys.get(0).setTotal(entitys.get(0).getTotal() + indicatorInfo.getAddCount());
                    DevopsUtils.getWorkflowDevopsService().saveBehaviorInfo(entitys.get(0), true);
                } else {
                    // No stored row yet, so the first baseline from the inherited fetch gets this
                    // increment and is saved as a new SQL-category row; if the baseline list is
                    // empty, the increment is dropped.
                    List<IndicatorInfo> list = super.fetch(NUMBER, processType.toString());
                    if (list.size() > 0) {
                        IndicatorInfo baseline = list.get(0);
                        baseline.setTotal(baseline.getTotal() + indicatorInfo.getAddCount());
                        DevopsUtils.getWorkflowDevopsService().saveBehaviorInfo(CaptureUtils.buildBehaviorCollectorEntity(baseline, CaptureCategoryEnum.SQLTYPE.getNumber()), false);
                    }
                }
            }
        }
    }

    @Override
    public List<IndicatorInfo> fetch(String number, String dimValue) {
        List<BehaviorCollectorEntity> entitys = DevopsUtils.getWorkflowDevopsService()
                .findBehaviorInfoByNumberAndType(number, dimValue);
        List<IndicatorInfo> infos = new ArrayList<>(entitys.size());
        if (!entitys.isEmpty()) {
            // Each stored row is converted by build; the inherited fetch runs only when this list
            // is empty.
            entitys.forEach(en -> infos.add(build(en)));
            return infos;
        }
        return super.fetch(number, dimValue);
    }

    @Override
    String getQueryCountSql(String type) {
        // With a null type no type filter is appended, so instances of every process type are
        // counted together.
        StringBuilder sql = new StringBuilder("select count(1) count from t_wf_hiprocinst a WHERE a.fendtype<>'20' ");
        Optional.ofNullable(type).ifPresent(x -> {
            // Single quotes in the type are doubled so the value stays inside the SQL string
            // literal.
            sql.append("and a.fprocesstype = '").append(type.replace("'", "''")).append("' ");
        });
        return sql.toString();
    }

    @Override
    public ILocaleString getDimName(String type) {
        // Only "AuditFlow" gets the workflow label; any other value, including null, gets the
        // business-flow label.
        return ProcessInstanceCapture.WorkflowTypeEnum.WORKFLOW.getNumber().equals(type) ? ProcessInstanceCapture.WorkflowTypeEnum.WORKFLOW.getName().toLocaleString() :
                ProcessInstanceCapture.WorkflowTypeEnum.BIZFLOW.getName().toLocaleString();
    }

    @Override
    public String getDim() {
        return "module";
    }

    /**
     * Pairs each process type code with a multilingual label.
     */
    enum WorkflowTypeEnum {
        WORKFLOW("AuditFlow", new MultiLangEnumBridge("工作流", "ProcessInstanceAllCapture_1", "bos-wf-devops")),
        BIZFLOW("BizFlow", new MultiLangEnumBridge("业务流", "ProcessInstanceAllCapture_2", "bos-wf-devops"));

        String number;
        MultiLangEnumBridge name;

        WorkflowTypeEnum(String number, MultiLangEnumBridge name) {
            this.number = number;
            this.name = name;
        }

        public String getNumber() {
            return number;
        }

        public MultiLangEnumBridge getName() {
            return name;
        }
    }
}
