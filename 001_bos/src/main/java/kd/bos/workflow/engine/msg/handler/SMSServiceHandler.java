/*
 * Sends workflow to-dos and messages as text messages through MessageHandler.sendShortMessage,
 * gated by the "CP_SMS" license group. Each path checks the license, calls the base handler and
 * splits the input with YunzhijiaToDoUtil. Every item's content is then rewritten by
 * getMessageUrlForFixed, which shortens URLs via findUrlByStr and wrapUrl and enforces a
 * 435-character limit. Phones and a user-to-phone map come from
 * MessageUtils.getPhonesByParamsForSms, and a false "result" in the response counts as a failure.
 * To-dos always check the license; messages may skip the check via the "iscl" param. dealToDo and
 * deleteToDo only log.
 */
package kd.bos.workflow.engine.msg.handler;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.ShortMessageInfo;
import kd.bos.message.service.handler.MessageHandler;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.info.ToDoInfo;
import kd.bos.workflow.engine.msg.util.MessageUtils;
import kd.bos.workflow.engine.msg.util.yzj.YunzhijiaToDoUtil;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.exception.WFMessageServiceException;

public class SMSServiceHandler extends AbstractServiceHandler {

    private static Log logger = LogFactory.getLog(SMSServiceHandler.class);

    private static final String LICENSE_GROUP_SMS = "CP_SMS";

    public static final String TYPE = "sms";

    private static final int CONTENTMAXLENGTH = 450;

    @Override
    public void createToDo(MessageContext ctx, ToDoInfo info) {
        // A missing license throws here, before super.createToDo and outside the try. It therefore
        // reaches the caller as thrown, not re-wrapped as smsSendTodoError.
        checkSmsLicense();
        super.createToDo(ctx, info);
        try {
            List<ToDoInfo> toDoInfos = YunzhijiaToDoUtil.rebuildToDoInfo(info);
            for (ToDoInfo toDoInfo : toDoInfos) {
                toDoInfo.setUrl(toDoInfo.getUrl() + "&ado=view");
                // Content is rewritten before phones are resolved. Content over 435 characters
                // after rewriting fails here and is wrapped by the catch below.
                String infoContent = getMessageUrlForFixed(toDoInfo.getContent());
                toDoInfo.setContent(infoContent);

                Map<String, Object> map = MessageUtils.getPhonesByParamsForSms(toDoInfo, null);
                Object phonesObj = null;
                Object useridAndPhone = null;
                // With a null or empty map, phones and the user-to-phone map stay null. Unlike
                // sendMessage, this path has no empty-receiver check before sending.
                if (WfUtils.isNotEmptyForMap(map)) {
                    phonesObj = map.get("phones");
                    useridAndPhone = map.get("useridAndPhone");
                }
                List<String> phones = phonesObj != null ? (List<String>) phonesObj : null;
                Map<String, Object> useridAndPhoneMap = useridAndPhone != null ? (Map<String, Object>) useridAndPhone : null;
                ShortMessageInfo shortMessageInfo = new ShortMessageInfo();
                shortMessageInfo.setUseridAndPhone(useridAndPhoneMap);
                shortMessageInfo.setMessage(toDoInfo.getContent());
                shortMessageInfo.setPhone(phones);
                // The signature is chosen from the to-do's "lang" param, so getParams() must be
                // non-null.
                shortMessageInfo.setSignature(MessageUtils.getSingture((String) toDoInfo.getParams().get("lang")));
                // Business key and entity number come from ctx here, so ctx must be non-null on
                // this path.
                shortMessageInfo.setBizDataId(ctx.getBusinessKey());
                shortMessageInfo.setType("todo");
                shortMessageInfo.setEntityNumber(ctx.getEntityNumber());
                shortMessageInfo.setMessageId(toDoInfo.getTaskId());

                Map<String, Object> res = MessageHandler.sendShortMessage(shortMessageInfo);
                boolean result = (boolean) res.get("result");
                if (result == false) {
                    throw new WFMessageServiceException(null, WFErrorCode.smsSendMsgError(), "take MessageHandler has exception "+res.get("description"));
                }
                logger.info(String.format("[%s]发送短信待办消息成功",
                        RequestContext.get().getTraceId()));
            }
        } catch (Exception e) {
            logger.info(e.getMessage());
            throw new WFMessageServiceException(e, WFErrorCode.smsSendTodoError(), e.getMessage());
        }
    }

    @Override
    public void dealToDo(MessageContext ctx, ToDoInfo info) {
        logger.info(String.format("nothing to do for[%s] when dealing sms todo",
                info.getTaskId()));
    }

    @Override
    public void deleteToDo(MessageContext ctx, ToDoInfo info) {
        logger.info(String.format("nothing to do for[%s] when deleting sms todo",
                info.getTaskId()));
    }

    @Override
    public void sendMessage(MessageContext ctx, MessageInfo message) {
        //检查短信license
        checkShortMessageLicense(message);
        // The license check comes first, so the base handler does not run when the license is
        // missing.
        super.sendMessage(ctx, message);
        try {
            MessageUtils.wrapMessageContent(message, "sms");
            List<MessageInfo> messages = YunzhijiaToDoUtil.rebuildMessage(message);
            if (MessageUtils.isBlankMessage(messages)) {
                logger.info("SMSServiceHandler-- messagecontent is blank");
                throw new WFMessageServiceException(null, WFErrorCode.sendMsgWithoutContentError());
            }
            for (MessageInfo messageInfo : messages) {
                String msgContent = getMessageUrlForFixed(messageInfo.getContent());
                messageInfo.setContent(msgContent);

                Map<String, Object> map = MessageUtils.getPhonesByParamsForSms(null, messageInfo);
                Object phonesObj = null;
                Object useridAndPhone = null;
                if (WfUtils.isNotEmptyForMap(map)) {
                    phonesObj = map.get("phones");
                    useridAndPhone = map.get("useridAndPhone");
                }
                List<String> phones = phonesObj != null ? (List<String>) phonesObj : null;
                Map<String, Object> useridAndPhoneMap = useridAndPhone != null ? (Map<String, Object>) useridAndPhone : null;

                // An empty receiver list is rejected before any send. Earlier rebuilt messages in
                // the loop may already have been sent.
                if (phones == null || phones.size() == 0) {
                    throw new WFMessageServiceException(null, WFErrorCode.smsSendMsgError(), "sms receiver is empty");
                }
                ShortMessageInfo shortMessageInfo = buildShortMessageInfo(messageInfo, phones);
                shortMessageInfo.setUseridAndPhone(useridAndPhoneMap);
                shortMessageInfo.setSignature(MessageUtils.getSingture((String) messageInfo.getParams().get("lang")));
                logger.info(String.format("短信服务：发送消息:ctx:%s", ctx == null ? "" : ctx.toString()));
                // The original message's params are passed, not those of the rebuilt messageInfo.
                Map<String, Object> res = MessageHandler.sendShortMessage(shortMessageInfo, message.getParams());
                boolean result = (boolean) res.get("result");
                if (result == false) {
                    throw new WFMessageServiceException(null, WFErrorCode.smsSendMsgError(), "take MessageHandler has exception "+res.get("description"));
                }
                logger.info(String.format("[%s]发送短信消息成功",
                        RequestContext.get().getTraceId()));
            }
        } catch (Exception e) {
            logger.info(WfUtils.getExceptionStacktrace(e));
            throw new WFMessageServiceException(e, WFErrorCode.smsSendMsgError(), e.getMessage());
        }
    }

    /**
     * bizDataId goes through String.valueOf, so a null id is sent as the string "null".
     */
    private ShortMessageInfo buildShortMessageInfo(MessageInfo message, List<String> phones) {
        ShortMessageInfo shortMessageInfo = new ShortMessageInfo();
        shortMessageInfo.setMessage(message.getContent());
        shortMessageInfo.setPhone(phones);
        shortMessageInfo.setBizDataId(String.valueOf(message.getBizDataId()));
        shortMessageInfo.setEntityNumber(message.getEntityNumber());
        shortMessageInfo.setTag(message.getTag());
        shortMessageInfo.setMessageId(message.getId());
        shortMessageInfo.setType("msg");
        return shortMessageInfo;
    }


    /**
     * The check is skipped only when params hold "iscl" set to Boolean false; an absent key or
     * true still checks. A non-Boolean value makes the cast throw ClassCastException outside
     * sendMessage's try.
     */
    private void checkShortMessageLicense(MessageInfo messageInfo) {
        Map<String, Object> param = messageInfo.getParams();
        Object isCheckLicense = null;
        if(param != null && !param.isEmpty()){
            isCheckLicense = param.get("iscl");
            if(isCheckLicense != null && (boolean)isCheckLicense != true){
                return;
            }
        }
        checkSmsLicense();
    }

    private void checkSmsLicense() {
        // getHasLicense returns a Boolean; a null result would throw a NullPointerException when
        // negated below.
        Boolean isUserInGroup = LicenseServiceHelper.checkPerformGroup(LICENSE_GROUP_SMS).getHasLicense();
        if (!isUserInGroup) {
            throw new WFMessageServiceException(null, WFErrorCode.smsSendMsgError(),ResManager.loadKDString("发送短信失败！客户没有购买短信服务的产品许可，请联系管理员。", "SMSServiceHandler_2", "bos-mservice-message", new Object[0]));
        }
    }

    /**
     * 获取已处理过URL的消息正文，正文长度不能超过435。
     * @param content 消息正文
     * @return 处理后的消息正文
     */
    private String getMessageUrlForFixed(String content) {
        String[] contentParams = content.split("http");
        StringBuilder msgNewContent = new StringBuilder(contentParams[0]);
        if (contentParams.length > 1) {
            for (int i = 1; i < contentParams.length; i++) {
                String data = "http" + contentParams[i];
                // When a piece holds no full URL, for example "httpd", url is "". indexOf gives 0
                // and the piece stays unchanged.
                String url = findUrlByStr(data);
                // Only the matched URL inside each piece is replaced; text before and after it in
                // the piece is kept as is.
                String urlNew = wrapUrl(url);
                int startIndex = data.indexOf(url);
                String beforeUrl = data.substring(0, startIndex);
                String afterUrl = data.substring(startIndex + url.length(), data.length());
                String dataNew = beforeUrl + urlNew + afterUrl;
                msgNewContent.append(dataNew);

            }
        }
        String contentNew = msgNewContent.toString();
        // The limit is checked on the rewritten text. Callers catch this exception and re-wrap it
        // with their own error code.
        if (contentNew.length() > 435) {
            throw new WFMessageServiceException(null, WFErrorCode.smsSendMsgError(), "the size of sms content beyond 450");
        }
        return contentNew;
    }

    /**
     * 处理短信内容中的url参数信息
     * 短信内容不能超过450长度，这里发送精简URL，去除pCaption 与 mCaption参数。
     * @param url Content
     * @return Url NewContent
     */
    private static String wrapUrl(String url) {
        StringBuilder sb = new StringBuilder();
        // Drops every '&' part containing "pCaption" or "mCaption", wherever it occurs; the first
        // part keeps what comes up to its '?'. For example, "a?x=1&pCaption=T&y=2" becomes
        // "a?x=1&y=2" and "a?pCaption=T&y=2" becomes "a?y=2".
        String[] params = url.split("&");
        for (int i = 0; i < params.length; i++) {
            String p = params[i];
            if (p.contains("pCaption") || p.contains("mCaption")) {
                // 跳过pCaption与mCaption参数
                if (i == 0) {
                    // When the first part has no '?', indexOf gives -1. The range is then empty,
                    // so nothing is kept; for example, "a/pCaption" becomes "".
                    sb.append(p, 0, p.indexOf('?') + 1);
                }
            } else if (i != (params.length - 1)) {
                sb.append(p).append('&');
            } else {
                sb.append(p);
            }
        }
        String urlNew = sb.toString();
        // A trailing '&' remains when the last part is dropped: "a?x=1&mCaption=T" builds "a?x=1&"
        // and is trimmed to "a?x=1".
        urlNew = urlNew.endsWith("&") ? urlNew.substring(0, urlNew.length() - 1) : urlNew;
        return urlNew;
    }

    private static String findUrlByStr(String data) {
        Pattern pattern = Pattern.compile("https?://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]");
        Matcher matcher = pattern.matcher(data);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }
}
