/*
 * Stores workflow messages in the message center and then fires the message-creation event
 * subscription. sendMessage returns early when the "noSaveMessage" param is present, recording a
 * "sendResult" string instead. Otherwise it runs the base handler, drops the "bizEntityObject"
 * param, saves through the "MessageCenterService" obtained from ServiceFactory, and triggers the
 * event in createMessageEvent. The event is fired only after saveMessage returns. The other
 * overrides either delegate to the base class or, for URL domain wrapping, do nothing.
 */
package kd.bos.workflow.engine.msg.handler;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.utils.MsgCenterEventEnum;
import kd.bos.servicehelper.workflow.EventServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.info.ToDoInfo;
import kd.bos.workflow.exception.WFMessageServiceException;
import kd.bos.workflow.message.api.IMessageCenterService;
import kd.bos.workflow.service.impl.ServiceFactory;

public class MCenterServiceHandler extends AbstractServiceHandler {

    private static final Log logger = LogFactory.getLog(MCenterServiceHandler.class);
    private static final String BIZENTITYOBJECT = "bizEntityObject";

    @Override
    public String getServiceType() {
        return super.getServiceType();
    }

    @Override
    public void updateTodoContent(ToDoInfo todoInfo) {
        super.updateTodoContent(todoInfo);
    }

    /**
     * Left empty, so this channel replaces URL domain wrapping with a no-op for both arguments.
     */
    @Override
    public void wrappMessageUrlDomain(ToDoInfo todoInfo, MessageInfo messageInfo) {

    }

    @Override
    public void sendMessage(MessageContext ctx, MessageInfo messageInfo) {
        // params must be non-null, because get is called before any check and outside the try.
        Map<String, Object> params = messageInfo.getParams();
        // Any non-null value, including false, skips saving; the base sendMessage is not called
        // either.
        if (params.get("noSaveMessage") != null) {
            String result = String.format("[%s]-[%s] not save InnerMsg",
                    messageInfo.getTitle(), messageInfo.getContent());
            messageInfo.putParam("sendResult", result);
            logger.info(result);
            return;
        }
        super.sendMessage(ctx, messageInfo);
        try {
            //去除业务实体对象参数
            if (params.get(BIZENTITYOBJECT) != null) {
                // The entry is removed before saveMessage, so the save and the event do not see
                // it.
                params.remove(BIZENTITYOBJECT);
            }
            logger.info("MCenterServiceHandler-start save msg db");

            IMessageCenterService service = (IMessageCenterService) ServiceFactory.getService("MessageCenterService");
            service.saveMessage(messageInfo);
            // 保存消息后，消息中心添加事件
            createMessageEvent(messageInfo);
            logger.info(String.format("MCenterServiceHandler-[%s]trigger event success", messageInfo.getId()));
        } catch (Exception e) {
            // Save and event errors are logged and rethrown, so the caller records the message as
            // failed.
            logger.error(String.format("MCenterServiceHandler has error: %s",
                    WfUtils.getExceptionStacktrace(e)));
            // The new exception carries only the message text, not e as a cause; the full stack
            // trace is in the log line above.
            throw new WFMessageServiceException(e.getMessage());
        }
    }

    /**
     * 消息创建成功后添加事件
     *
     * @param messageInfo 消息对象
     * @throws Exception 异常
     */
    private void createMessageEvent(MessageInfo messageInfo) throws Exception {
        // The payload holds five entries: title, entity number, tag, id and user ids. It is
        // serialized to JSON for the event.
        Map<String, Object> paramMap = new HashMap<>(6);
        paramMap.put("messageTitle", messageInfo.getMessageTitle());
        paramMap.put("entityNumber", messageInfo.getEntityNumber());
        paramMap.put("tag", messageInfo.getTag());
        paramMap.put("id", messageInfo.getId());
        paramMap.put("userIds", messageInfo.getUserIds());
        String paramJson = SerializationUtils.toJsonString(paramMap);
        // If serialization yields an empty string, no event is triggered and no error is raised.
        if (WfUtils.isNotEmpty(paramJson)) {
            try {
                EventServiceHelper.triggerEventSubscribe(MsgCenterEventEnum.CREATE_MSG_EVT.getCode(), paramJson);
            } catch (Exception e) {
                logger.error("event of create message occurred exception:" + e.getMessage());
                // Wrapped and rethrown, then caught, logged and rethrown by sendMessage.
                throw new Exception(e);
            }
        }
    }

    @Override
    public void dealMessage(MessageContext ctx, MessageInfo messageInfo) {
        super.dealMessage(ctx, messageInfo);
    }
}
