/*
 * Sends workflow to-dos and messages as HTML email through EmailHandler.sendEmail. createToDo and
 * sendMessage each call the base handler first. They then split the input with YunzhijiaToDoUtil
 * into items, build one EmailInfo per item in buildEmailInfo and send it. A false "result" in the
 * response map counts as a failure. Any exception inside the loop is wrapped in
 * WFMessageServiceException and stops the loop, so items after the failing one are not sent.
 * dealToDo and deleteToDo only log.
 */
package kd.bos.workflow.engine.msg.handler;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.EmailInfo;
import kd.bos.message.service.handler.EmailHandler;
import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.info.MessageAttachment;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.info.ToDoInfo;
import kd.bos.workflow.engine.msg.util.MessageUtils;
import kd.bos.workflow.engine.msg.util.yzj.YunzhijiaToDoUtil;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.exception.WFMessageServiceException;

public class EmailServiceHandler extends AbstractServiceHandler {

    private static Log logger = LogFactory.getLog(EmailServiceHandler.class);

    public static final String TYPE = "email";

    @Override
    public void createToDo(MessageContext ctx, ToDoInfo info) {
        super.createToDo(ctx, info);
        try {
            List<ToDoInfo> toDoInfos = YunzhijiaToDoUtil.rebuildToDoInfo(info);
            for (ToDoInfo toDoInfo : toDoInfos) {
                // Each rebuilt to-do gets "&ado=view" appended to its URL before the mail is
                // built.
                toDoInfo.setUrl(toDoInfo.getUrl() + "&ado=view");
                EmailInfo emailInfo = buildEmailInfo(toDoInfo, null);
                logger.info(String.format("邮件服务：创建待办消息ctx:%s,todo:%s", ctx == null ? "" : ctx.toString(), toDoInfo.toString()));
                Map<String, Object> res = EmailHandler.sendEmail(emailInfo);
                // If the response map has no "result" key, unboxing the null throws a
                // NullPointerException, which the catch below wraps like any other failure.
                boolean result = (boolean) res.get("result");
                if (result == false) {
                    throw new WFMessageServiceException(null, WFErrorCode.emailSendMsgError(), "take EmailHandler has exception "+res.get("description"));
                }
                logger.info(String.format("[%s]发送邮件待办消息成功", RequestContext.get().getTraceId()));
            }
        } catch (Exception e) {
            logger.info(e.getMessage());
            // Failures raised in the loop, including the emailSendMsgError thrown above, reach the
            // caller re-wrapped as emailSendTodoError with the original exception as cause.
            throw new WFMessageServiceException(e, WFErrorCode.emailSendTodoError(), e.getMessage());
        }
    }

    @Override
    public void dealToDo(MessageContext ctx, ToDoInfo info) {
        logger.info(String.format("nothing to do for[%s] when dealing email todo",
                info.getTaskId()));
    }

    @Override
    public void deleteToDo(MessageContext ctx, ToDoInfo info) {
        logger.info(String.format("nothing to do for[%s] when deleting email todo",
                info.getTaskId()));
    }

    @Override
    public void sendMessage(MessageContext ctx, MessageInfo message) {
        super.sendMessage(ctx, message);
        try {
            // The content is wrapped for the "email" channel before rebuilding, so every rebuilt
            // message starts from the wrapped content.
            MessageUtils.wrapMessageContent(message, "email");
            List<MessageInfo> messages = YunzhijiaToDoUtil.rebuildMessage(message);
            // The blank-content exception is caught below and re-wrapped as emailSendMsgError, so
            // the caller sees that code rather than sendMsgWithoutContentError.
            if (MessageUtils.isBlankMessage(messages)) {
                logger.info("EmailServiceHandler-- messagecontent is blank");
                throw new WFMessageServiceException(null, WFErrorCode.sendMsgWithoutContentError());
            }
            for (MessageInfo messageInfo : messages) {
                // buildEmailInfo reads attachments only from the message it is given, so the
                // original message's attachment is copied onto each rebuilt message first.
                messageInfo.setAttachment(message.getAttachment());
                EmailInfo emailInfo = buildEmailInfo(null, messageInfo);
                logger.info(String.format("邮件服务：创建消息ctx:%s,message:%s", ctx == null ? "" : ctx.toString(), messageInfo.toString()));
                Map<String, Object> res = EmailHandler.sendEmail(emailInfo);
                boolean result = (boolean) res.get("result");
                if (result == false) {
                    throw new WFMessageServiceException(null, WFErrorCode.emailSendMsgError(), "take EmailHandler has exception "+res.get("description"));
                }
                logger.info(String.format("[%s-%s]发送邮件消息成功",RequestContext.get().getTraceId(), emailInfo.getContent()));
            }
        } catch (Exception e) {
            logger.info(e.getMessage());
            throw new WFMessageServiceException(e, WFErrorCode.emailSendMsgError(), e.getMessage());
        }
    }

    private EmailInfo buildEmailInfo(ToDoInfo todoInfo, MessageInfo messageInfo) {
        EmailInfo emailInfo = new EmailInfo();
        emailInfo.setContentMimeType("HTML");

        // Receiver addresses are resolved from whichever argument is non-null, for the "email"
        // channel.
        List<String> address = MessageUtils.getPhonesEmailAddressByParams(todoInfo,messageInfo, "email");
        emailInfo.setReceiver(address);

        if (todoInfo != null) {
            emailInfo.setTitle(todoInfo.getTitle());
            emailInfo.setContent(todoInfo.getContent());
        } else {
            emailInfo.setTitle(messageInfo.getTitle());
            emailInfo.setContent(messageInfo.getContent());
            emailInfo.setSignleEmail(messageInfo.isSignleEmail());
            //支持附件
            MessageAttachment attachment = messageInfo.getAttachment();
            if (attachment != null) {
                emailInfo.setAttachments(attachment.getAttachments());
                emailInfo.setAttachmentNames(attachment.getAttachmentNames());
            }

            Map<String, Object> param = messageInfo.getParams();
            if(param != null && !param.isEmpty()){
                // Values under "emailCR" and "emailSR" are cast to List; any other type throws
                // ClassCastException, which the calling method's catch wraps.
                Object copyRecevers = param.get("emailCR");
                if (StringUtils.isNotBlank(copyRecevers)) {
                    emailInfo.setCopyReceiver((List<String>)copyRecevers);
                }
                Object secretReceivers = param.get("emailSR");
                if (StringUtils.isNotBlank(secretReceivers)) {
                    emailInfo.setSecretReceiver((List<String>)secretReceivers);
                }
            }
        }
        return emailInfo;
    }
}
