/*
 * Sends an alarm message for a monitoring scene when an enabled alarm rule exists, and logs each
 * send so repeats can be throttled. execute takes the first enabled rule for the scene and the
 * uninterrupted send logs for that rule and monitor id. For the "syserror" scene,
 * setContentAndTitle first builds the title and content from the error-code map in params. With no
 * log yet it sends once and inserts a log, marked unfinish, or complete when the rule allows one
 * send. With an unfinish log it resends only after the rule's interval, counting the send and
 * appending the new message id, and marks the log complete with a closing note once the rule's
 * count is reached.
 */
package kd.bos.workflow.devops.cmd;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.devops.entity.AlarmMsgSendLogEntity;
import kd.bos.workflow.devops.entity.AlarmMsgSendLogEntityManager;
import kd.bos.workflow.devops.entity.AlarmRuleEntity;
import kd.bos.workflow.devops.entity.AlarmRuleEntityManager;
import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;

/**
 * 发送报警信息
 **/
public class SendAlarmMessageCmd implements Command<Void> {

    /**
     * State values stored on the send log; only an unfinish log allows further resends.
     */
    private static final String UNFINISH = "unfinish";
    private static final String COMPLETE = "complete";
    /**
     * Key in params under which the syserror scene expects a map of error code to error duration
     * in milliseconds.
     */
    private static final String STR_ERROCDE = "errocde";
    /**
     * The scene selects the alarm rules, and the monitor id narrows which send logs count as
     * earlier sends.
     */
    private String scene;
    private Long monitorId;

    /**
     * Never null after construction, since both constructors replace a null map with an empty one.
     */
    Map<String, Object> params;
    ILocaleString title;
    ILocaleString content;

    /**
     * Leaves title and content null, so unless the scene is syserror no first send happens and a
     * resend reuses the text stored on the log.
     */
    public SendAlarmMessageCmd(String scene, Long monitorId, Map<String, Object> params) {
        this.scene = scene;
        this.monitorId = monitorId;
        this.params = Optional.ofNullable(params).orElseGet(HashMap::new);
    }

    /**
     * Leaves monitorId null, so this form looks up and writes logs with a null monitor id.
     */
    public SendAlarmMessageCmd(String scene, ILocaleString title, ILocaleString content, Map<String, Object> params) {
        this.scene = scene;
        this.title = title;
        this.content = content;
        this.params = Optional.ofNullable(params).orElseGet(HashMap::new);
    }

    @Override
    public Void execute(CommandContext commandContext) {
        // 判断是否有启用的规则
        if (StringUtils.isBlank(scene)){
            return null;
        }
        // Only rules that match the scene and are enabled are read, and only the first one
        // returned is used below.
        List<AlarmRuleEntity> ruleEntitys = this.getAlarmRuleEntityManager(commandContext).findByQueryFilters(new QFilter[]{new QFilter("alarmscene", "=", scene), new QFilter("enable", "=", Boolean.TRUE)});
        if (ruleEntitys.isEmpty()) {
            return null;
        }

        AlarmRuleEntity alarmRuleEntity = ruleEntitys.get(0);
        // Receiver ids are stored as one comma-separated string and split into user ids here.
        List<Long> userIds = DevopsUtils.formatArrStrToSLongList(alarmRuleEntity.getReceiverIds(), ",");
        // 判断未处理的是否超过间隔次数
        List<AlarmMsgSendLogEntity> sendLogs = this.getAlarmMsgSendLogEntityManager(commandContext).findNoInterruptLogsByRuleId(alarmRuleEntity.getId(), monitorId);

        // Must run before the checks below, because for syserror it replaces title and content.
        setContentAndTitle();
        if (sendLogs.isEmpty() && WfUtils.isNotEmpty(title) && WfUtils.isNotEmpty(content)) {
            String state = UNFINISH;
            // A rule limited to one send makes this first send the last, so the closing note is
            // added and the log starts as complete.
            if (alarmRuleEntity.getTimes() == 1) {
                content = this.addDescribeIfLastSend(content);
                state = COMPLETE;
            }
            // 需要发送消息
            long messageId = DevopsUtils.sendAlarmMessage(this.title, this.content, alarmRuleEntity.getChannel(), userIds);
            // 保存发送信息
            this.insertAlarmMsgSendLogEntity(commandContext, alarmRuleEntity.getId(), alarmRuleEntity.getChannel(), alarmRuleEntity.getChannelName(), String.valueOf(messageId), title, content, alarmRuleEntity.getReceiverName(), state);
        } else {
            // Only the first log is considered; once it is complete, no more messages go out.
            if (!sendLogs.isEmpty() && UNFINISH.equals(sendLogs.get(0).getState())) {
                int ruleTimes = alarmRuleEntity.getTimes();
                int ruleInterval = alarmRuleEntity.getInterval();
                AlarmMsgSendLogEntity sendLog = sendLogs.get(0);

                // The interval is in minutes. With an interval of 5 and a last change at time T, a
                // resend is allowed once now is at least T + 300000 ms.
                if (ruleInterval * 60 * 1000L + sendLog.getModifyDate().getTime() <= System.currentTimeMillis()) {
                    // Text passed to this command wins; otherwise the text saved with the first
                    // send is reused.
                    ILocaleString msgTiltle = WfUtils.isNotEmpty(title) ? title : sendLog.getTiltle();
                    ILocaleString msgContent = WfUtils.isNotEmpty(content) ? content : sendLog.getContent();

                    // Resetting the change date makes the next interval count from this resend.
                    sendLog.setModifyDate(new Date());
                    sendLog.setTimes(sendLog.getTimes() + 1);
                    // A limit of -1 never completes. With a limit of 3, the first send sets the
                    // count to 1 and the resends raise it to 2 and then 3, and at 3 the log is
                    // completed.
                    if (ruleTimes != -1 && ruleTimes <= sendLog.getTimes()) {
                        sendLog.setState(COMPLETE);
                        msgContent = addDescribeIfLastSend(msgContent);
                        // Only the content on the log gets the closing note; the stored title is
                        // left as it was.
                        sendLog.setContent(msgContent);
                    }
                    // 重新发消息
                    long messageId = DevopsUtils.sendAlarmMessage(msgTiltle, msgContent, alarmRuleEntity.getChannel(), userIds);
                    // Every send adds its message id to the full comma-separated list on the same log.
                    StringBuilder messageIdStr = new StringBuilder(sendLog.getMessageIdsTag());
                    messageIdStr.append(",").append(messageId);
                    sendLog.setMessageIds(messageIdStr.toString());
                    this.getAlarmMsgSendLogEntityManager(commandContext).update(sendLog);
                }
            }
        }
        return null;
    }

    public void setContentAndTitle() {
        // Other scenes keep whatever title and content the constructor was given.
        if ("syserror".equalsIgnoreCase(scene)) {
            // For this scene params must hold the map under the error-code key; the value is cast
            // and used without a null check.
            Map<String, Long> errorCodes = (Map<String, Long>) params.get(STR_ERROCDE);
            ILocaleString suffix = ResManager.getLocaleString("请联系运维人员分析处理。", "SendAlarmMessageCmd_4", "bos-wf-devops");
            ILocaleString msgTitle = new LocaleString();
            ILocaleString msgContent = new LocaleString();

            // Each code's text is joined to the title and content with a full-width comma, so both
            // list the same errors. Only the content then gets the closing request to contact
            // operations.
            errorCodes.forEach((errorCode, mqErrorDuration) -> {
                ILocaleString sysErrorInfo = this.getSysErrorInfo(errorCode, mqErrorDuration);
                // The joined result is written back into the same object, so each pass extends the
                // text built so far.
                msgTitle.putAll(WfMultiLangUtils.jointILocaleString(msgTitle, sysErrorInfo, "，"));
                msgContent.putAll(WfMultiLangUtils.jointILocaleString(msgContent, sysErrorInfo, "，"));
            });
            title = msgTitle;
            content = WfMultiLangUtils.jointILocaleString(msgContent, suffix, "，");
        }
    }

    private void insertAlarmMsgSendLogEntity(CommandContext commandContext, Long ruleId, String channel,
                                             ILocaleString channelName, String messageIds, ILocaleString title, ILocaleString content,
                                             ILocaleString receiver, String state) {
        AlarmMsgSendLogEntityManager alarmMsgSendLogEntityManager = this.getAlarmMsgSendLogEntityManager(commandContext);
        AlarmMsgSendLogEntity entity = alarmMsgSendLogEntityManager.create();
        entity.setAlarmRuleId(ruleId);
        entity.setAlarmScene(this.scene);
        entity.setChannel(channel);
        entity.setChannelName(channelName);
        entity.setCreateDate(new Date());
        entity.setMessageIds(messageIds);
        entity.setMonitorId(monitorId);
        entity.setModifyDate(new Date());
        entity.setReceiver(receiver);
        // The count starts at 1 for the send that has just been made, and both dates mark that
        // moment.
        entity.setTimes(1);
        entity.setTitle(title);
        entity.setContent(content);
        entity.setState(state);
        alarmMsgSendLogEntityManager.insert(entity);
    }

    private ILocaleString getSysErrorInfo(String code, Long mqErrorDuration) {
        ILocaleString info = new LocaleString();
        int duration = 0;
        // Duration is turned into whole minutes, so 125000 ms gives 2. A null or non-positive
        // duration gives 0.
        if (mqErrorDuration != null && mqErrorDuration > 0) {
            duration = (int) (mqErrorDuration / 60L / 1000L);
        }
        switch (code) {
            case "bos.wf.schedule.serverdown":
                info = ResManager.getLocaleString("调度服务器故障", "SendAlarmMessageCmd_1", "bos-wf-devops");
                break;
            case "bos.wf.mq.senderror":
                info = ResManager.getLocaleString("发送消息到MQ失败", "SendAlarmMessageCmd_2", "bos-wf-devops");
                break;
            case "bos.wf.mq.serverdown":
                info = DevopsUtils.getLocaleString("检测消息%s分钟未处理，可能mq异常或者调度异常（规则：大于30分钟）", "SendAlarmMessageCmd_3", "bos-wf-devops", duration);
                break;
            case "bos.wf.mq.mqslow":
                info = DevopsUtils.getLocaleString("检测消息%s分钟未处理，可能mq缓慢或者调度异常（规则：1~10分钟）", "SendAlarmMessageCmd_5", "bos-wf-devops", duration);
                break;
            case "bos.wf.mq.block":
                info = DevopsUtils.getLocaleString("检测消息%s分钟未处理，可能mq阻塞或者消费缓慢或者调度异常（规则：10~30分钟）", "SendAlarmMessageCmd_6", "bos-wf-devops", duration);
                break;
            // An unknown code yields an empty text, which is still joined into the message.
            default:
                break;
        }
        return info;
    }

    /**
     * Joins onto a copy of the content, so the caller's object itself is not handed to the join.
     * Empty content is returned as it is.
     */
    private ILocaleString addDescribeIfLastSend(ILocaleString content) {
        LocaleString ls;
        LocaleString last;
        if (WfUtils.isNotEmpty(content)) {
            ls = new LocaleString();
            ls.putAll(content);
            last = ResManager.getLocaleString("已达到最大报警次数，不再发送重复的报警信息，请尽快修复。", "SendAlarmMessageCmd_0", "bos-wf-devops");
            return WfMultiLangUtils.jointILocaleString(ls, last, "");
        }
        return content;
    }

    /**
     * The entity managers are fetched from the command context on each call rather than kept in
     * fields.
     */
    private AlarmRuleEntityManager getAlarmRuleEntityManager(CommandContext commandContext) {
        return (AlarmRuleEntityManager) commandContext.getEntityManager(AlarmRuleEntityManager.class);
    }

    private AlarmMsgSendLogEntityManager getAlarmMsgSendLogEntityManager(CommandContext commandContext) {
        return (AlarmMsgSendLogEntityManager) commandContext.getEntityManager(AlarmMsgSendLogEntityManager.class);
    }
}
