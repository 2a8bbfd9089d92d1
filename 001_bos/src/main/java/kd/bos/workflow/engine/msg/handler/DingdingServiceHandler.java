package kd.bos.workflow.engine.msg.handler;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.DingdingMessageInfo;
import kd.bos.message.api.DingdingMsgOperateType;
import kd.bos.message.api.DingdingTodoInfo;
import kd.bos.message.api.DingdingTodoOperateType;
import kd.bos.servicehelper.message.MessageServiceHelper;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.msg.MessageServiceUtil;
import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.info.ToDoInfo;
import kd.bos.workflow.engine.msg.model.yzj.MessageUser;
import kd.bos.workflow.engine.msg.util.MessageUtils;
import kd.bos.workflow.engine.msg.util.dingding.DingdingCommonUtil;
import kd.bos.workflow.engine.msg.util.yzj.YunzhijiaToDoUtil;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.exception.WFMessageServiceException;

/**
 * DingDing消息实现。
 */

public class DingdingServiceHandler extends AbstractServiceHandler {

    private static Log logger = LogFactory.getLog(DingdingServiceHandler.class);

    private static final String TYPE = "dingding";

    /**
     * User-type id passed to DingdingCommonUtil.getOpenIds for the originator and for the
     * recipients alike when looking up Dingding open ids.
     */
    private static final int DINGDINGTYPEID = 2;

    /**
     * Prefix of the error text when a deal, delete or send request is rejected.
     */
    private static final String EXCEPTIONDESCRIPTION = "take DingdingHandler has exception ";

    @Override
    public void createToDo(MessageContext ctx, ToDoInfo corpTodoInfo) {
        super.createToDo(ctx, corpTodoInfo);
        try {
            List<ToDoInfo> toDoInfos = YunzhijiaToDoUtil.rebuildToDoInfo(corpTodoInfo);
            for (ToDoInfo toDoInfo : toDoInfos) {

                // 已存在钉钉待办时不再创建
                JSONArray dingTaskList = DingdingCommonUtil.getdingTodoInfo(toDoInfo);

                if (!dingTaskList.isEmpty()) {
                    return;
                }

                // 获取流程发起人的钉钉openId
                Long startUserId = ctx.getStartUserId();
                List<Long> startUserIds = new ArrayList<Long>();
                startUserIds.add(startUserId);
                List<MessageUser> startUserList = DingdingCommonUtil.getOpenIds(startUserIds, DINGDINGTYPEID);
                // Without the originator's open id nothing is created, and the method returns
                // without error.
                if (startUserList == null || startUserList.size() == 0) {
                    logger.info("流程发起人openID为空");
                    return;
                }
                String startUserOpenId = startUserList.get(0).getOpenId();

                logger.info("DingdingServiceHandler--create todo info:" + toDoInfo);
                List<Long> userIds = toDoInfo.getUserIds();
                List<MessageUser> users = DingdingCommonUtil.getOpenIds(userIds, DINGDINGTYPEID);
                String lang = Lang.get().toString();
                if (userIds != null && userIds.isEmpty() == false) {
                    lang = WfMultiLangUtils.getUserDefaultLang(userIds.get(0));
                }
                JSONObject tplMap = DingdingCommonUtil.getDingTpl(ctx.getEntityNumber(), ctx.getEntityName());

                // A missing template mapping for the entity is treated as a configuration error
                // and aborts creation.
                if (tplMap == null) {
                    throw new WFMessageServiceException(
                            ResManager.loadKDString("应用id没有配置。", "DingdingServiceHandler_4", "bos-wf-engine"));
                }
                for (MessageUser messageUser : users) {
                    String openId = messageUser.getOpenId();
                    if (openId == null || StringUtils.isBlank(openId)) {
                        logger.info("createToDo--userId:" + openId + " openId is null");
                        continue;
                    }
                    DingdingTodoInfo dingdingTodoInfo = new DingdingTodoInfo();
                    String title = DingdingCommonUtil.wrapContent(lang, toDoInfo.getTitle());
                    if (!WfUtils.isEmpty(title)) {
                        dingdingTodoInfo.setTitle(title);
                    }
                    String content = DingdingCommonUtil.wrapContent(lang, toDoInfo.getContent());
                    if (!WfUtils.isEmpty(content)) {
                        dingdingTodoInfo.setContent(content);
                    }
                    dingdingTodoInfo.setOriginatorUserId(startUserOpenId);
                    dingdingTodoInfo.setUserId(openId);
                    dingdingTodoInfo.setTodoUrl(toDoInfo.getUrl());
                    dingdingTodoInfo.setTodoType(DingdingTodoOperateType.CREATE.getNumber());

                    // When the entity already has a Dingding template, its stored id, name and
                    // description are used. Otherwise the request carries the entity name, a
                    // generated "<name>审批模板" description and a tplcode when one is set, and the
                    // template returned by the call is saved afterwards.
                    boolean isHasTpl = tplMap.getBoolean("ishastpl");
                    if (isHasTpl) {
                        dingdingTodoInfo.setHasDingTpl(isHasTpl);
                        dingdingTodoInfo.setTplProcessCode(tplMap.getString("tplid"));
                        dingdingTodoInfo.setTplName(tplMap.getString("tplname"));
                        dingdingTodoInfo.setTplDescription(tplMap.getString("tpldescription"));
                    } else {
                        if (StringUtils.isNotBlank(tplMap.getString("tplcode"))) {
                            dingdingTodoInfo.setTplProcessCode(tplMap.getString("tplcode"));
                        }
                        dingdingTodoInfo.setHasDingTpl(isHasTpl);
                        dingdingTodoInfo.setTplName(ctx.getEntityName());
                        dingdingTodoInfo.setTplDescription(String.format(
                                ResManager.loadKDString("%s审批模板", "DingdingServiceHandler_1", "bos-wf-engine"), ctx.getEntityName()));

                    }

                    // Reuses the Dingding process instance already linked to this workflow
                    // instance. If none exists, the request carries a web URL for the initiator's
                    // view of the instance instead.
                    String prInstanceId = DingdingCommonUtil.getDingProcessInstance(ctx.getProcessInstanceId());
                    if (StringUtils.isNotBlank(prInstanceId)) {
                        dingdingTodoInfo.setProcessInstanceId(prInstanceId);
                    } else {

                        String url = MessageServiceUtil.buildWebPageUrlForMyInitiation(ctx.getProcessInstanceId());
                        dingdingTodoInfo.setInstanceUrl(url);
                    }
                    Map<String, Object> resultMap = MessageServiceHelper.dingdingTodo(dingdingTodoInfo);
                    if (!isHasTpl) {
                        DingdingCommonUtil.saveDingTpl(ctx, dingdingTodoInfo, resultMap);
                    }
                    DingdingCommonUtil.saveDingTodo(ctx.getProcessInstanceId(), toDoInfo.getTaskId(), messageUser.getUserId(),
                            dingdingTodoInfo, resultMap);
                    if (resultMap == null || resultMap.get("code") == null || !resultMap.get("code").equals("0")) {
                        throw new WFMessageServiceException(null, WFErrorCode.dingdingMsgError(), "createDingTodoError:" + resultMap);
                    }
                }
                logger.info("DingdingServiceHandler--createToDo success");
            }
        } catch (Exception e) {
            logger.info("DingdingServiceHandler--CreateTodoFail:" + e.getMessage());
            // Every failure, including the service exceptions thrown above, is wrapped once more
            // with the Dingding error code.
            throw new WFMessageServiceException(e, WFErrorCode.dingdingMsgError(), e.getMessage());
        }
    }

    @Override
    public void dealToDo(MessageContext ctx, ToDoInfo info) {
        try {
            logger.info("DingdingServiceHandler--deal todo info:" + info);
            JSONArray dingTaskList = DingdingCommonUtil.getdingTodoInfo(info);
            if (dingTaskList.isEmpty()) {
                logger.info("DingdingServiceHandler--dealToDo--钉钉任务task和实例ID为空 ");
                return;
            }
            List<String> successTaskIds = new ArrayList<String>(dingTaskList.size());
            for (int i = 0; i < dingTaskList.size(); i++) {
                Long dingTaskId = dingTaskList.getJSONObject(i).getLong("taskid");
                String processInstanceId = dingTaskList.getJSONObject(i).getString("processinstanceid");

                DingdingTodoInfo todoInfo = new DingdingTodoInfo();
                todoInfo.setProcessInstanceId(processInstanceId);
                todoInfo.setTaskId(dingTaskId);
                todoInfo.setTodoType(DingdingTodoOperateType.DEAL.getNumber());

                Map<String, Object> resultMap = MessageServiceHelper.dingdingTodo(todoInfo);
                // The first rejected task throws and skips updateDingTodo, so tasks already dealt
                // in this loop are not marked.
                if (resultMap == null || resultMap.get("code") == null || !resultMap.get("code").equals("0")) {
                    throw new WFMessageServiceException(null, WFErrorCode.dingdingMsgError(), EXCEPTIONDESCRIPTION + resultMap);
                }
                successTaskIds.add(String.valueOf(dingTaskId));
            }
            // Marks only the tasks whose DEAL request returned code "0", passing their ids as
            // strings.
            DingdingCommonUtil.updateDingTodo(successTaskIds);
            logger.info("DingdingServiceHandler--dealToDo success");
        } catch (Exception e) {
            logger.info("DingdingServiceHandler--deleteTodoFail:" + e.getMessage());
            throw new WFMessageServiceException(e, WFErrorCode.dingdingMsgError(), e.getMessage());
        }
    }

    @Override
    public void deleteToDo(MessageContext ctx, ToDoInfo info) {
        // Same flow as dealToDo but sends DELETE requests; the first rejection stops the loop
        // before any status update.
        try {
            logger.info("DingdingServiceHandler-- delete todo info:" + info);
            JSONArray dingTaskList = DingdingCommonUtil.getdingTodoInfo(info);
            if (dingTaskList.isEmpty()) {
                logger.info("DingdingServiceHandler--dealToDo--钉钉任务task和实例ID为空 ");
                return;
            }

            List<String> successTaskIds = new ArrayList<String>(dingTaskList.size());

            for (int i = 0; i < dingTaskList.size(); i++) {
                Long dingTaskId = dingTaskList.getJSONObject(i).getLong("taskid");
                String processInstanceId = dingTaskList.getJSONObject(i).getString("processinstanceid");

                DingdingTodoInfo todoInfo = new DingdingTodoInfo();
                todoInfo.setProcessInstanceId(processInstanceId);
                todoInfo.setTaskId(dingTaskId);
                todoInfo.setTodoType(DingdingTodoOperateType.DELETE.getNumber());

                Map<String, Object> resultMap = MessageServiceHelper.dingdingTodo(todoInfo);
                if (resultMap == null || resultMap.get("code") == null || !resultMap.get("code").equals("0")) {
                    throw new WFMessageServiceException(null, WFErrorCode.dingdingMsgError(), EXCEPTIONDESCRIPTION + resultMap);
                }
                successTaskIds.add(String.valueOf(dingTaskId));
            }
            // 更新待办的状态
            DingdingCommonUtil.updateDingTodo(successTaskIds);
            logger.info("DingdingServiceHandler--deleteToDo success");
        } catch (Exception e) {
            logger.info("DingdingServiceHandler--deleteTodoFail:" + e.getMessage());
            throw new WFMessageServiceException(e, WFErrorCode.dingdingMsgError(), e.getMessage());
        }
    }

    @Override
    public void sendMessage(MessageContext ctx, MessageInfo message) {
        // The parent's preparation runs outside any try here, but it logs and swallows its own
        // errors.
        super.sendMessage(ctx, message);
        List<MessageInfo> messages = YunzhijiaToDoUtil.rebuildMessage(message);
        // A rebuilt message list with no content is rejected before anything is sent.
        if (MessageUtils.isBlankMessage(messages)) {
            logger.info("DingdingServiceHandler-- messagecontent is blank");
            throw new WFMessageServiceException(null, WFErrorCode.sendMsgWithoutContentError());
        }
        for (MessageInfo messageInfo : messages) {
            List<Long> userIds = messageInfo.getUserIds();
            StringBuilder dingUserIds = getDingUserIds(userIds);
            // If no open id is found for any user the message would have no recipient, so it fails
            // instead.
            if (StringUtils.isBlank(dingUserIds)) {
                logger.info("DingdingServiceHandler-- dinguserid is blank");
                throw new WFMessageServiceException(null, WFErrorCode.dingdingMsgError(), "dinguserid is blank:" + userIds);
            }
            logger.info("DingdingServiceHandler-- dinguserid:" + dingUserIds);
            // 构造钉钉发送消息
            DingdingMessageInfo dingdingMessageInfo = buildDingdingMessageInfo(messageInfo, dingUserIds);
            Map<String, Object> res = MessageServiceHelper.dingdingMessage(dingdingMessageInfo);
            // The service reports success as a boolean under "result" and the reason under
            // "description". A rejection stops the loop, so later messages are not sent.
            if (!(boolean) res.get("result")) {
                throw new WFMessageServiceException(null, WFErrorCode.dingdingMsgError(), EXCEPTIONDESCRIPTION + res.get("description"));
            }

            logger.info("DingdingServiceHandler-- send msg success");
        }

    }

    @Override
    public void completeProcessInstance(MessageContext ctx, Long proceInstanceId) {
        // Completing and deleting a process instance both make the same call to update the stored
        // Dingding instance state.
        DingdingCommonUtil.updateProcessInstanceState(ctx, proceInstanceId);

    }

    @Override
    public void deleteProcessInstance(MessageContext ctx, Long proceInstanceId) {
        DingdingCommonUtil.updateProcessInstanceState(ctx, proceInstanceId);

    }

    /**
     * Joins open ids with commas and no trailing separator. Example: open ids a, b, c give "a,b,c"
     * and one user gives "a". No match gives an empty builder, which sendMessage rejects.
     */
    private StringBuilder getDingUserIds(List<Long> userIds) {
        StringBuilder dingUserIds = new StringBuilder();
        List<MessageUser> users = DingdingCommonUtil.getOpenIds(userIds, DINGDINGTYPEID);
        for (int i = 0; i < users.size(); i++) {
            MessageUser user = users.get(i);
            if (i == (users.size() - 1)) {
                dingUserIds.append(user.getOpenId());
            } else {
                dingUserIds.append(user.getOpenId()).append(',');
            }
        }
        return dingUserIds;
    }

    /**
     * Builds a plain text message when there is no mobile content URL. With one, it becomes a link
     * message that also carries the URL and title and opens inside Dingding. The message type is
     * always the CREATE operation.
     */
    private DingdingMessageInfo buildDingdingMessageInfo(MessageInfo message, StringBuilder dingUserIds) {
        DingdingMessageInfo messageInfo = new DingdingMessageInfo();
        messageInfo.setContent(message.getContent());
        messageInfo.setUserIds(dingUserIds.toString());
        if (StringUtils.isBlank(message.getMobContentUrl())) {
            messageInfo.setLinkMsg(false);
        } else {
            messageInfo.setLinkMsg(true);
            messageInfo.setMsgUrl(message.getMobContentUrl());
            messageInfo.setTitle(message.getTitle());
            messageInfo.setOpenInDing(true);
        }
        messageInfo.setMessageType(DingdingMsgOperateType.CREATE.getNumber());
        return messageInfo;
    }

}
