/*
 * Takes MessageInfo items off a queue and sends each one through its channel handler. The
 * message-center channel uses a fixed handler class. Other channels first pass a business
 * intervention check and a channel configuration and enable check. Their URLs are then rewritten,
 * the handler is given its service config, and HTML is cleaned before sending. Every outcome is
 * recorded through FailMessageUtil. On success the queue message is acked and non-MC channels get
 * a success callback; on any Throwable it is discarded, recorded as failed, and non-MC channels
 * get a fail callback with the retry count.
 */
package kd.bos.workflow.message.service.impl;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.MessageChannels;
import kd.bos.message.channel.MessageChannelUtils;
import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.message.service.utils.FailMessageUtil;
import kd.bos.message.utils.MessageEventListenerUtils;
import kd.bos.message.utils.MessageEventType;
import kd.bos.message.utils.MessageUtils;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.util.ReflectUtil;
import kd.bos.workflow.engine.msg.AbstractMessageServiceHandler;
import kd.bos.workflow.engine.msg.MessageServiceConfig;
import kd.bos.workflow.engine.msg.MessageServiceUtil;
import kd.bos.workflow.engine.msg.MessageTypeEnum;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * get the msg from the queue and send the msg
 *
 */
public class MessageCenterConsumer implements MessageConsumer {

    private static Log logger = LogFactory.getLog(MessageCenterConsumer.class);

    /**
     * State values put in the callback data. FAIL also adds the error details.
     */
    private static final String SUCCESS = "success";

    private static final String FAIL = "fail";

    /**
     * Channels whose HTML tags are stripped when they are not on the configured allow-list.
     */
    private static final String[] CHANNELARRAY = {"yunzhijia", "yunzhijiaeco", "yunzhijiaup", "dingding", "sms", "weixinqy", "welink"};

    /**
     * A new handler of this class is created by reflection for each MC message.
     */
    private static final String SERVICECLASS = "kd.bos.workflow.engine.msg.handler.MCenterServiceHandler";

    @Override
    public void onMessage(Object body, String messageId, boolean resend, MessageAcker acker) {

        // The cast sits outside the try, so a body of another type never reaches the failure
        // handling below.
        MessageInfo message = (MessageInfo) body;
        logger.info("messageId: " + message.getChannelMsgId() + " channel:" + message.getNotifyType() + " msgId: " + messageId);
        try {
            String channel = message.getNotifyType();
            // The MC path skips intervention, channel config and URL rewriting.
            if (MessageChannels.MC.getNumber().equals(channel)) {
                AbstractMessageServiceHandler serviceHandler = (AbstractMessageServiceHandler) ReflectUtil.instantiate(SERVICECLASS);
                serviceHandler.sendMessage(null, message);
                FailMessageUtil.updateFailMessage(message, true, null);
            } else if (MessageEventListenerUtils.interveneMsgSend(message)) {
                //重新获取channel对应的通道配置
                MsgChannelInfo config = MessageChannelUtils.getChannelConfig(channel);
                // Sending is skipped when the channel has no config, or when it is not enabled and
                // is not "sysnotice". The sysnotice channel is exempt from the enable check.
                if (config == null || (!"sysnotice".equals(channel)) && !WfConfigurationUtil.isEnabled(channel)) {
                    //通道未配置或未启用时不发送，记录为失败消息
                    logger.info(channel + " is not enable, the msg of this channel not send");
                    FailMessageUtil.updateFailMessage(message, Boolean.FALSE, String.format("%s channel is not able", channel));
                } else {
                    AbstractMessageServiceHandler serviceHandler = getMessageServiceHandler(config);
                    // Each link is built from its own URL: the desktop one here (the mobile one when
                    // there is no desktop URL), the mobile one below.
                    message.setContentUrl(buildUrl(WfUtils.isNotEmpty(message.getContentUrl()) ? message.getContentUrl() : message.getMobContentUrl(), message, false, false));
                    Map<String, Object> params = new HashMap<>(1);
                    params.put("msgChannelInfo", config);
                    // The handler decides, with the channel config passed in params, whether the
                    // mobile link goes through the dealing route in buildUrl. The desktop link
                    // above always passes false.
                    message.setMobContentUrl(buildUrl(message.getMobContentUrl(), message, serviceHandler.canDealMessage(message, params), true));
                    wrapServiceHandler(serviceHandler, channel);
                    wrapMessage(message);
                    serviceHandler.sendMessage(null, message);
                    logger.info("send msg is ok, messageId:" + message.getId());
                    // The second argument to updateFailMessage depends on the channel's log flag:
                    // it is false when logging is enabled and true otherwise.
                    boolean channleLogEnable = config.isLogenable();
                    FailMessageUtil.updateFailMessage(message, !channleLogEnable, null);
                }
            } else {
                logger.info("bizInterveneMsgSend, and MessgaeNotSend");
                FailMessageUtil.updateFailMessage(message, Boolean.FALSE, "bizInterveneMsgSend, not send");
            }

            // The ack and the success callback also run for disabled or intervened channels, since
            // those branches do not throw.
            acker.ack(messageId);

            if (!MessageChannels.MC.getNumber().equals(channel)) {
                MessageEventListenerUtils.subscribeMsgResult(message.getType(), message.getEntityNumber(), MessageEventType.SUBSCRIBESUCCESSRESULT, message.getId(), getReturnData(message, SUCCESS, null, 0));
            }
        } catch (Throwable e) {

            // The stack trace is preferred; the exception message is used only when the trace is
            // empty.
            String errorInfo = WfUtils.getExceptionStacktrace(e);
            if (WfUtils.isEmpty(errorInfo)) {
                errorInfo = e.getMessage();
            }
            logger.info("msg send fail reason:" + errorInfo);

            acker.discard(messageId);

            Map<String, Object> map = FailMessageUtil.updateFailMessage(message, false, errorInfo);
            if (!MessageChannels.MC.getNumber().equals(message.getNotifyType())) {
                // The retry count comes from the map returned by updateFailMessage and defaults to
                // 0 when absent.
                int retrySize = map.get("retrysize") == null ? 0 : (int) map.get("retrysize");
                MessageEventListenerUtils.subscribeMsgResult(message.getType(), message.getEntityNumber(),
                        MessageEventType.SUBSCRIBEFAILRESULT, message.getId(), getReturnData(message, FAIL, errorInfo, retrySize));
            }
        }
    }

    /**
     * 设置消息服务处理器，发消息需要用到的信息
     *
     * @param serviceHandler
     */
    private void wrapServiceHandler(AbstractMessageServiceHandler serviceHandler, String channelNumber) {
        // The first config whose service key equals the channel, ignoring case, is used. With no
        // match the handler keeps no config.
        List<MessageServiceConfig> configList = MessageServiceUtil.getMessageService().getMessageServiceConfigs();
        for (MessageServiceConfig config : configList) {
            if (config.getServiceKey().equalsIgnoreCase(channelNumber)) {
                serviceHandler.setConfig(config);
                break;
            }
        }
    }

    /**
     * Success data holds only state and entityNumber. Fail data adds errorinfo, retries and
     * channelMsgId.
     */
    private Map<String, Object> getReturnData(MessageInfo message, String state, String errorInfo, int retrySize) {

        Map<String, Object> subData = new HashMap<>();
        subData.put("state", state);
        subData.put("entityNumber", message.getEntityNumber());
        if (FAIL.equals(state)) {
            subData.put("errorinfo", errorInfo);
            subData.put("retries", retrySize);
            subData.put("channelMsgId", message.getChannelMsgId());
        }
        return subData;
    }

    private AbstractMessageServiceHandler getMessageServiceHandler(MsgChannelInfo config) {
        logger.info("channelServiceClass: " + config.getServiceclass());
        String serviceClass = config.getServiceclass().trim();
        // A name containing ".java" loses its last five characters, e.g. "a.b.Handler.java"
        // becomes "a.b.Handler".
        String serviceClazz = serviceClass.contains(".java") ? serviceClass.substring(0, serviceClass.length() - 5) : serviceClass;
        return (AbstractMessageServiceHandler)ReflectUtil.instantiate(serviceClazz);
    }

    /**
     * Channels on the comma-separated allow-list get their tags cleared with temp_allowATag set.
     * The flag is removed afterward so it does not travel with the message. Channels in
     * CHANNELARRAY are fully cleared, and any other channel is left untouched.
     */
    private void wrapMessage(MessageInfo message) {
        //获取允许保留超链接的通道
        String allowHtmlATagChannels = WfConfigurationUtil.getAllowHtmlATagChannels();
        String[] allowHtmlTagChannelArr = StringUtils.isNotBlank(allowHtmlATagChannels) ? allowHtmlATagChannels.split(",") : new String[0];
        String channel = message.getNotifyType();

        if (StringUtils.isNotBlank(channel)) {
            for (String allowChannel : allowHtmlTagChannelArr) {
                if (allowChannel.equalsIgnoreCase(channel)) {
                    message.getParams().put("temp_allowATag", true);
                    MessageUtils.clearHtmlTags(message);
                    message.getParams().remove("temp_allowATag");
                    return;
                }
            }
            for (String c : CHANNELARRAY) {
                if (c.equalsIgnoreCase(channel)) {
                    MessageUtils.clearHtmlTags(message);
                    return;
                }
            }
        }
    }

    /**
     * 设置消息跳转路径 -- 依然会流出非当前域名的地址进行兼容，比如邮件的地址，提示里面的地址
     *
     * @param url
     * @param message
     * @return
     */
    private String buildUrl(String url, MessageInfo message, boolean canDealMessage, boolean isMob) {
        boolean isCurrentDomain = MessageServiceUtil.isCurrentDomain(url);
        try {
            // An empty URL is returned unchanged.
            if (!WfUtils.isNotEmpty(url)) {
                return url;
            }
            // Desktop URLs on another domain are returned as they are. Mobile URLs always
            // continue.
            if (!(isMob || MessageServiceUtil.isCurrentDomain(url))) { // 移动端，强制分发+域名地址
                return url;
            }
            StringBuilder newUrl = new StringBuilder(url);
            // The dealing route is taken only when the handler allows it, the source is not
            // wfNode, the template scene is not a known message type, and the URL is not the
            // approval backup page.
            if (canDealMessage && !("wfNode".equals(message.getSource())) && !MessageTypeEnum.isExit(message.getTplScene()) && !url.contains("wf_approvalpage_bac")) {
                if (isCurrentDomain) {
                    newUrl.append("&bscode=").append(message.getEntityNumber());
                }
                // When the URL is on another domain, or is a mobile.html page, the message is
                // flagged as mobile only.
                if (!isCurrentDomain || newUrl.toString().contains("mobile.html")) {
                    message.putParam("isOnlyMobile", "true");
                }
                return getYzjOutsideFormUrl(message.getId(), MessageServiceUtil.wrapSystemDomain(newUrl.toString()), message.getNotifyType());
            }
            // Otherwise the message id and, except for the three listed channels, the channel are
            // appended. For example, "/x?a=1" with id 5 on sms becomes
            // "/x?a=1&msgId=5&apptype=sms".
            newUrl.append("&msgId=").append(message.getId());
            // 钉钉、企业微信、WeLink以外的渠道追加渠道标识
            if (!"dingding".equals(message.getNotifyType()) && !"weixinqy".equals(message.getNotifyType()) && !"welink".equals(message.getNotifyType())) {
                newUrl.append("&apptype=").append(message.getNotifyType());
            }
            return newUrl.toString();
        } catch (Exception e) {
            logger.info("MessageCenterConsumer_buildUrl_生成url失败" + e.getMessage());
            return url;
        }
    }

    /**
     * 获取链接地址
     *
     * @param msgId
     * @param businessUrl
     * @return
     */
    private static String getYzjOutsideFormUrl(Long msgId, String businessUrl, String notifyType) {
        StringBuilder url = new StringBuilder();
        try {

            // The business URL is URL-encoded twice with UTF-8. If building fails, the business
            // URL itself is returned instead of the wrapper link.
            url.append(UrlService.getDomainContextUrl()).append("/integration/yzjShareOpen.do?formId=msg_openmessageurl&mb_formId=msg_openmessageurl_mobile")
                    .append("&msgId=").append(msgId).append("&accountId=").append(RequestContext.get().getAccountId()).append("&businessUrl=")
                    .append(URLEncoder.encode(URLEncoder.encode(businessUrl, StandardCharsets.UTF_8.name()), StandardCharsets.UTF_8.name())).append("&src=wf");
            if (!"dingding".equals(notifyType) && !"weixinqy".equals(notifyType) && !"welink".equals(notifyType)) {
                url.append("&apptype=").append(notifyType);
            }
        } catch (Exception e) {
            logger.info("embellishTodoUrl_encodeUrl is error:" + e.getMessage());
            return businessUrl;
        }
        return url.toString();
    }
}
