/*
 * Fills four progress bars on a new form with counts of running, suspended, terminated and
 * finished process instances, each divided by the total of historic audit-flow instances. Every
 * count goes through countByFilter to the repository service, against wf_hiprocinst or
 * wf_execution. Clicking one of the four labels opens a list page. The two live states open the
 * execution list filtered by state code, and the two ended states open the historic instance list
 * with a condition value. registerListener has to bind the labels first, so that their clicks
 * reach click.
 */
package kd.bos.workflow.analysis.plugin;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.analysis.util.WorkflowAnalysisUtils;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelType;
import kd.bos.workflow.engine.impl.persistence.entity.management.ManagementConstants;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * 流程运行状态图表插件类
 *
 */
public class WorkflowProcessInstanceRunningStatusPlugin extends AbstractFormPlugin implements ClickListener {

    /**
     * The progress bar keys; TERMINAL and FINISH are also passed as the condition values to the
     * historic list.
     */
    private static final String UNDERWAY = "underway";// 执行流程数-进度条
    private static final String SUSPENDED = "suspended";// 异常流程数-进度条
    private static final String TERMINAL = "terminal";// 终止流程数-进度条
    private static final String FINISH = "finish";// 流程完成数-进度条
    private static final String UNDERWAYLABEL = "underwaylabel";// 执行流程数-文本
    private static final String EXCEPTIONLABEL = "exceptionlabel";// 异常流程数-文本
    private static final String TERMINALLABEL = "terminallabel";// 终止流程数-文本
    private static final String FINISHLABEL = "finishlabel";// 流程完成数-文本

    @Override
    public void registerListener(EventObject e) {
        // Each label is registered here because click identifies the source only by its control
        // key.
        Label underwaylabel = this.getControl(UNDERWAYLABEL);
        underwaylabel.addClickListener(this);

        Label exceptionlabel = this.getControl(EXCEPTIONLABEL);
        exceptionlabel.addClickListener(this);

        Label terminallabel = this.getControl(TERMINALLABEL);
        terminallabel.addClickListener(this);

        Label finishlabel = this.getControl(FINISHLABEL);
        finishlabel.addClickListener(this);
    }

    @Override
    public void afterCreateNewData(final EventObject e) {
        super.afterCreateNewData(e);
        // The bars are set once, when new data is created, and are not refreshed afterwards.
        this.setProgressBar();
    }

    /**
     * 设置进度条的进度
     */
    private void setProgressBar() {
        // The denominator counts historic instances that have a business trace number and an
        // AuditFlow process type.
        QFilter filter = new QFilter("biztraceno", "is not null", null)
            .and(new QFilter("processtype", "=", ModelType.AuditFlow.name()));
        // 流程总数
        Long allCount = countByFilter("wf_hiprocinst", filter);
        // 执行中
        Long underWayProcessCount = getUnderWayProcessCount();
        // Each bar shows its own count as a share of the same allCount.
        setProgressBarPercentage(UNDERWAY, underWayProcessCount, allCount);
        // 已终止
        Long terminatedProcessCount = getTerminatedProcessCount();
        setProgressBarPercentage(TERMINAL, terminatedProcessCount, allCount);
        // 已完成
        Long finishedProcessCount = getFinishedProcessCount();
        setProgressBarPercentage(FINISH, finishedProcessCount, allCount);
        // 已挂起
        Long suspendedProcessCount = getSuspendedProcessCount();
        setProgressBarPercentage(SUSPENDED, suspendedProcessCount, allCount);
    }

    @Override
    public void click(final EventObject evt) {

        // Only the four labels are registered, so the source is one of them; any other key falls
        // through all branches and does nothing.
        String key = ((Control)evt.getSource()).getKey();
        if (UNDERWAYLABEL.equals(key)) {// 执行流程
            // Live instances open wf_execution, filtered by the state code of the matching
            // management constant.
            linkToExecutionInstance(ManagementConstants.ACTIVE.getStateCode());
        } else if (EXCEPTIONLABEL.equals(key)) {// 异常流程
            linkToExecutionInstance(ManagementConstants.SUSPENDED.getStateCode());
        } else if (TERMINALLABEL.equals(key)) {// 终止流程
            // The ended states pass the bar key string itself as the condition for the historic
            // list.
            linkToHistoricProcessInstance(TERMINAL);
        } else if (FINISHLABEL.equals(key)) {// 已完成流程
            linkToHistoricProcessInstance(FINISH);
        }
    }

    /**
     * 说明：打开历史流程实例列表界面
     * 
     * @param state 流程状态
     */
    private void linkToHistoricProcessInstance(String state) {
        // customParams holds one key/value pair, the parameter name followed by its value.
        Object[] customParams = {"condition", state};
        DesignerPluginUtil.openFormListPage(this.getView(), "wf_hiprocinst_layout", customParams);
    }

    /**
     * 说明：打开执行流程实例列表
     * 
     * @param stateCode 状态编码
     */
    private void linkToExecutionInstance(String stateCode) {
        Object[] customParams = {"state", stateCode};
        DesignerPluginUtil.openFormListPage(this.getView(), "wf_execution", customParams);
    }

    /**
     * 获取已完成的流程数
     */
    private Long getFinishedProcessCount() {
        // Finished and terminated counts split ended instances on whether endtype equals "10";
        // both require endTime to be set.
        QFilter finishFilter1 = new QFilter("endtype", "=", "10");
        QFilter finishFilter2 = new QFilter("endTime", "is not null", null);
        return countByFilter("wf_hiprocinst", finishFilter1, finishFilter2);
    }

    /**
     * 获取已终止的流程数 结束方式非正常结束则为终止流程
     */
    private Long getTerminatedProcessCount() {
        QFilter terminalFilter1 = new QFilter("endtype", "!=", "10");
        QFilter terminalFilter2 = new QFilter("endTime", "is not null", null);
        return countByFilter("wf_hiprocinst", terminalFilter1, terminalFilter2);
    }

    /**
     * 获取进行中的流程数
     */
    private Long getUnderWayProcessCount() {
        // The running and suspended counts read wf_execution rows with scope 1, differing only in
        // suspensionstate 1 versus 2.
        QFilter runningFilter1 = new QFilter("suspensionstate", "=", "1");
        QFilter runningFilter2 = new QFilter("scope", "=", "1");
        return countByFilter("wf_execution", runningFilter1, runningFilter2);
    }

    /**
     * 获取已挂起的流程数
     */
    private Long getSuspendedProcessCount() {
        QFilter suspendFilter1 = new QFilter("suspensionstate", "=", "2");
        QFilter suspendFilter2 = new QFilter("scope", "=", "1");
        return countByFilter("wf_execution", suspendFilter1, suspendFilter2);
    }

    /**
     * 根据过滤条件返回实体表的记录数
     * 
     * @param entityNumber 实体的编号
     * @param filter 过滤条件
     * @return 记录数
     */
    private Long countByFilter(String entityNumber, QFilter... filter) {
        // The service is looked up on every call, which is five lookups per setProgressBar.
        WorkflowService workflowService = ServiceFactory.getService(WorkflowService.class);
        RepositoryService service = workflowService.getRepositoryService();
        // All filters are passed together as varargs to the repository count.
        return service.getEntityCountByFilter(entityNumber, filter);

    }

    /**
     * 根据基准值，并且设置进度条的百分比
     *
     * @param key 进度条key
     * @param count 当前值
     * @param allCount 基准值
     */
    private void setProgressBarPercentage(String key, Long count, Long allCount) {
        ProgressBar progressBar = this.getView().getControl(key);
        // intValue drops any fraction, so the bar position is truncated, e.g. 33.7 becomes 33,
        // while the text is built from the full BigDecimal.
        BigDecimal percentage = WorkflowAnalysisUtils.getPercentage(count, allCount);
        progressBar.setPercent(percentage.intValue(), WorkflowAnalysisUtils.getPercentageText(percentage));
    }

}
