package kd.bos.workflow.devops.util;

/**
 * 流程运维实体编号常量类
 */
public class WfDevopsEntityNumberConstant {
    /**
     * 平台任务消息队列管理实体编号
     */
    public final static String WF_SCHEDULEMQMANAGE = "wf_schedulemqmanage";
    /**
     * 恢复错误流程实例明细实体编号
     */
    public final static String WF_RECOVERDETAILS = "wf_recoverdetails";
    /**
     * mq错误明细实体编号
     */
    public final static String WF_MQERRORDETAILS = "wf_mqerrordetails";
    /**
     * 恢复错误流程定时任务日志实体编号
     */
    public final static String WF_RECOVERSYSERRORJOBLOG = "wf_recoversyserrorjoblog";
    /**
     * 流程运维信息明细实体编号
     */
    public final static String WF_DEVOPSMSGDETAILS = "wf_devopsmsgdetails";
    /**
     * 告警消息发送日志实体编号
     */
    public final static String WF_ALARMMSGSENDLOG = "wf_alarmmsgsendlog";
    /**
     * 告警规则配置实体编号
     */
    public final static String WF_ALARMRULE = "wf_alarmrule";
    /**
     * 流程插件超时设置实体编号
     */
    public final static String WF_PLUGINTIMEOUTSETTING = "wf_plugintimeoutsetting";
    /**
     * 告警消息接收人实体编号
     */
    public final static String WF_ALARMMSGRECEIVER = "wf_alarmmsgreceiver";
    /**
     * 流程运维指标实体编号
     */
    public final static String WF_DEVOPSINDICATOR = "wf_devopsindicator";

    /**
     * 操作行为收集
     */
    public final static String WF_OPBEHAVIORCOLLECT = "wf_opbehaviorcollect";

    /**
     * 驳回单据
     */
    public final static String WF_DEVOPSREJECTBILLS = "wf_devopsrejectbills";
}
