package kd.bos.workflow.engine.msg.handler;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.channel.cache.MsgServiceCache;
import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.RevProxyUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.msg.AbstractMessageServiceHandler;
import kd.bos.workflow.engine.msg.MessageServiceUtil;
import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.info.ToDoInfo;

import org.apache.commons.collections.CollectionUtils;

/**
 * 消息服务抽象父类
 */
public class AbstractServiceHandler extends AbstractMessageServiceHandler {
    private static final Log logger = LogFactory.getLog(AbstractServiceHandler.class);
    private static final String MSGDOMAIN = "msgDomain";
    /**
     * Empty service type returned by getServiceType unless a subclass overrides that method.
     */
    protected static final String TYPE = "";

    /**
     * Gets service type.
     *
     * @return the service type
     */
    public String getServiceType() {
        return TYPE;
    }

    /**
     * 更新代办
     *
     * @param todoInfo the todo info
     */
    public void updateTodoContent(ToDoInfo todoInfo) {
        // Delegates to MessageServiceUtil with the handler's inherited config; createToDo calls it
        // only after the URL has been rewritten.
        MessageServiceUtil.updateToDoMsgContent(this.config, todoInfo);
    }

    /**
     * 创建代办
     *
     * @param ctx      the ctx
     * @param todoInfo the todo info
     */
    public void createToDo(MessageContext ctx, ToDoInfo todoInfo) {
        try {
            logger.info("create wexinqy task todo " + todoInfo);
            wrappMessageUrlDomain(todoInfo, null);
            updateTodoContent(todoInfo);
            clearMessageUserCollection(todoInfo, null);

        } catch (Exception e) {
            logger.error(
                    String.format("AbstractServiceHandler_createtodo has error: %s", WfUtils.getExceptionStacktrace(e)));
        }
    }

    /**
     * Replaces the recipient list with only those ids found in bos_user with enable set to '1'.
     * Example: users [1,2,3] where 2 is disabled end up as [1,3] and the log names [2]. Null or
     * empty input leaves the object untouched, and a query failure is logged with the list
     * unchanged.
     */
    private void clearMessageUserCollection(ToDoInfo todoInfo, MessageInfo messageInfo) {
        List<Long> userIds = null;
        if (todoInfo != null) {
            userIds = todoInfo.getUserIds();
        } else {
            userIds = messageInfo.getUserIds();
        }

        if (userIds == null || userIds.isEmpty()) {
            return;
        }

        try {
            QFilter enableFilter = new QFilter("enable", "=", '1');
            QFilter idFilter = new QFilter("id", "in", userIds);
            List<DynamicObject> userDatas = QueryServiceHelper.query("bos_user", "id", new QFilter[]{enableFilter, idFilter});
            List<Long> afterClearUserIds = new ArrayList<>();
            if (userDatas == null || userDatas.isEmpty()) {
                logger.info(String.format("all user of msg is not enable [%s]", userIds));
            } else {
                for (DynamicObject userData : userDatas) {
                    afterClearUserIds.add(userData.getLong("id"));
                }
                // Comparing sizes detects dropped users. The result order follows the query rows,
                // and duplicate input ids also make the sizes differ.
                if (afterClearUserIds.size() != userIds.size()) {
                    logger.info(String.format("part users[%s]  is not enable", CollectionUtils.subtract(userIds, afterClearUserIds)));
                }
            }
            // Runs even when no user was enabled, so the recipients then become an empty list
            // rather than staying as given.
            if (todoInfo != null) {
                todoInfo.setUserIds(afterClearUserIds);
            } else {
                messageInfo.setUserIds(afterClearUserIds);
            }
        } catch (Exception e) {
            logger.error(String.format("query user is error[%s]", WfUtils.getExceptionStacktrace(e)));
        }

    }

    /**
     * 处理代办
     *
     * @param ctx      the ctx
     * @param todoInfo the todo info
     */
    public void dealToDo(MessageContext ctx, ToDoInfo todoInfo) {

    }

    /**
     * 删除代办
     *
     * @param ctx      the ctx
     * @param todoInfo the todo info
     */
    public void deleteToDo(MessageContext ctx, ToDoInfo todoInfo) {

    }

    /**
     * Empty here, like the other lifecycle hooks of this class.
     */
    public void checkTodo(MessageContext ctx, ToDoInfo todoInfo) {
    }

    /**
     * 发送消息通知
     *
     * @param ctx         the ctx
     * @param messageInfo the message info
     */
    public void sendMessage(MessageContext ctx, MessageInfo messageInfo) {
        // Same three preparation steps as createToDo, applied to the message's mobile content URL
        // and user list; failures are only logged.
        try {
            logger.info("send weixinqy message " + messageInfo);
            wrappMessageUrlDomain(null, messageInfo);
            MessageServiceUtil.updateToDoMsgContent(this.config, messageInfo);
            clearMessageUserCollection(null, messageInfo);
        } catch (Exception e) {
            logger.error(String.format("AbstractServiceHandler_sendMessage has error: %s", WfUtils.getExceptionStacktrace(e)));
        }
    }

    /**
     * 处理消息
     *
     * @param ctx         the ctx
     * @param messageInfo the message info
     */
    public void dealMessage(MessageContext ctx, MessageInfo messageInfo) {

    }

    /**
     * 删除流程
     *
     * @param ctx       the ctx
     */
    public void deleteProcessInstance(MessageContext ctx, Long processInstanceId) {

    }

    /**
     * 完成流程
     *
     * @param ctx       the ctx
     */
    public void completeProcessInstance(MessageContext ctx, Long processInstanceId) {

    }

    /**
     * The three capability checks only delegate to the parent handler.
     */
    @Override
    public boolean canDealMessage(MessageInfo message, Map<String, Object> param) {
        return super.canDealMessage(message, param);
    }

    @Override
    public boolean canSynch() {
        return super.canSynch();
    }

    @Override
    public boolean canCheck() {
        return super.canCheck();
    }

    /**
     * 替换url
     *
     * @param todoInfo    the todo info
     * @param messageInfo the message info
     */
    protected void wrappMessageUrlDomain(ToDoInfo todoInfo, MessageInfo messageInfo) {
        logger.info("AbstractServiceHandler_wrappMessageUrlDomain enter");

        String originalUrl;
        if (todoInfo!=null) {
         originalUrl = todoInfo.getUrl();
        }else{
          originalUrl = messageInfo.getMobContentUrl();
        }
        logger.info(String.format("AbstractServiceHandler_wrappMessageUrlDomain originalUrl[%s] ", originalUrl));
        if (WfUtils.isEmpty(originalUrl)) {
            return;
        }
        String notifyType ;
        if(todoInfo!=null){
             notifyType = todoInfo.getNotifyType();
        }else{
             notifyType = messageInfo.getNotifyType();
        }


        MsgChannelInfo msgChannelInfo = MsgServiceCache.getMsgChannel(notifyType);
        logger.info(
                String.format("AbstractServiceHandler_wrappMessageUrlDomain notifyType[%s], msgChannelInfo[%s] ", notifyType, msgChannelInfo));
        if (msgChannelInfo == null) {
            return;
        }

        String config = msgChannelInfo.getConfig();
        logger.info(String.format("AbstractServiceHandler_wrappMessageUrlDomain config[%s] ", config));
        if (WfUtils.isEmpty(config)) {
            return;
        }
        try {
            JSONObject jsonConfig = JSONObject.parseObject(config);
            String configDomain = jsonConfig.getString(MSGDOMAIN);
            replaceUrl(originalUrl, configDomain, todoInfo, messageInfo);
        } catch (Exception e) {
            logger.error(String.format("AbstractServiceHandler_wrappMessageUrlDomain has error: %s", WfUtils.getExceptionStacktrace(e)));
        }

    }


    /**
     * Rewrites the URL in one of two modes, chosen by whether msgDomain holds JSON. With a JSON
     * object, each key is an original domain and its value is the replacement, and the first key
     * contained in the URL wins. Otherwise msgDomain is a single domain that replaces the
     * platform's domain context URL, with both sides passed through RevProxyUtil.addSlash.
     */
    private static void replaceUrl(String originalUrl, String configDomain, ToDoInfo todoInfo, MessageInfo messageInfo) {
        if (WfUtils.isEmpty(originalUrl)) {
            return;
        }
        String url = "";
        String replacedDomain = "";
        if (WfUtils.isJSONFormat(configDomain)) {
            logger.info("AbstractServiceHandler_replaceUrl is multiple domain");
            JSONObject domainMapping = JSONObject.parseObject(configDomain);
            if (domainMapping == null || WfUtils.isEmptyForMap(domainMapping)) {
                return;
            }
            logger.info(String.format("AbstractServiceHandler_replaceUrl obj[%s] ", domainMapping.toString()));
            for (Map.Entry<String, Object> entry : domainMapping.entrySet()) {
                String originalDomain = entry.getKey();
                if (originalUrl.contains(originalDomain)) {
                    replacedDomain = String.valueOf(entry.getValue());
                    url = originalUrl.replace(originalDomain, replacedDomain);
                    logger.info(String.format(
                            "AbstractServiceHandler_getReplacedUrl originalDomain[%s], replacedDomain[%s], url[%s]",
                            entry.getKey(), replacedDomain, url));
                    break;
                }
            }

        } else {
            logger.info(String.format("AbstractServiceHandler_replaceUrl danyuming configDomain[%s]", configDomain));
            if (WfUtils.isNotEmpty(configDomain)) {
                String domain = RevProxyUtil.addSlash(UrlService.getDomainContextUrl());
                // Only a URL containing the platform's domain is changed; otherwise url stays
                // empty and nothing is written back.
                if (originalUrl.contains(domain)) {
                    replacedDomain = RevProxyUtil.addSlash(configDomain);
                    url = originalUrl.replace(domain, replacedDomain);
                    logger.info(String.format(
                            "AbstractServiceHandler_getReplacedUrl originalDomain[%s], replacedDomain[%s], url[%s]",
                            domain, replacedDomain, url));
                }
            }
        }
        logger.info(String.format("AbstractServiceHandler_replaceUrl url[%s] ", url));
        // Writes back only after a real replacement, and records the replacement domain under
        // msgDomain in the params.
        if (WfUtils.isNotEmpty(url)) {
            if (todoInfo != null) {
                todoInfo.setUrl(url);
                todoInfo.getParams().put(MSGDOMAIN, replacedDomain);
            }else{
                messageInfo.setMobContentUrl(url);
                messageInfo.getParams().put(MSGDOMAIN, replacedDomain);
            }
        }
    }

}
