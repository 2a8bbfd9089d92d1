/*
 * Stores workflow messages with one receiver row per user, changes receivers' read states, and
 * moves deleted messages and receivers into history entities. It also builds the SQL that pages
 * and counts one user's messages, and sums SMS usage across the accounts of the current tenant. A
 * save writes the message row first, then writes receiver rows in batches of 500 that copy most
 * message fields, all inside one new transaction. Saves, read-state changes and deletes all pass
 * the affected receivers or user ids to MessageQuantitySummaryUtils, so the per-user counts follow
 * each change. WfConfigurationUtil.isRepaireMsgReceiverComplete chooses how listing and counting
 * build their SQL: by joining the message table, or by reading only the receiver table, which
 * holds the copied fields.
 */
package kd.bos.workflow.message.service.util;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.encrypt.Encrypters;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.service.utils.FailMessageUtil;
import kd.bos.message.utils.MessageAttachmentUtils;
import kd.bos.message.utils.MessageUtils;
import kd.bos.message.utils.personalSetting.MessageBussinessInfo;
import kd.bos.message.utils.personalSetting.MessageBussinessPublishUtil;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.msg.MessageServiceUtil;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.quantitysum.MessageQuantitySummaryServcie;
import kd.bos.workflow.engine.msg.quantitysum.MessageQuantitySummaryUtils;
import kd.bos.workflow.engine.msg.quantitysum.QuantitySummaryInfo;
import kd.bos.workflow.message.api.SmsUsingQuantities;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.service.impl.WorkflowServiceImpl;

import org.jsoup.Jsoup;

public class MessageOperateUtils {
    private static Log logger = LogFactory.getLog(MessageOperateUtils.class);

    // 实体标识
    private static final String MSGMESSAGEENTITY = "wf_msg_message";
    /**
     * Receiver entity: one row per message and user. Each row holds read state, popup flag,
     * terminal way and copies of the message's title, tag, sender, config and other fields,
     * written by saveMsgReceiversData.
     */
    private static final String MSGRECEIVERENITTY = "wf_msg_receiver";

    // 消息中心字段
    private static final String TITLE = "title";
    private static final String CONTENT = "content";
    private static final String CONTENTSUMMARY = "content_summary";
    private static final String CREATEDATE = "createdate";
    private static final String MODIFYDATE = "modifydate";
    private static final String READTIME = "readtime";
    private static final String READSTATE = "readstate";
    private static final String TERMINALWAY = "terminalway";
    private static final String MESSAGEID = "messageid";
    private static final String RECEIVERID = "receiverid";
    /**
     * readstate value for a receiver that was deleted; the private setMessageReadState filters
     * these rows out, so a deleted receiver is never switched back to read or unread.
     */
    private static final String DELETE = "delete";
    private static final String TOALL = "toall";
    private static final String BIZDATAID = "bizdataid";
    private static final String SENDTIME = "sendtime";
    private static final String ENTITYNUMBER = "entitynumber";
    private static final String OPENATION = "operation";
    private static final String CHANNELS = "channels";
    private static final String SENDERNAME = "sendername";
    private static final String SENDER = "sender";
    private static final String MOBCONTENTURL = "mobcontenturl";
    private static final String CONTENTURL = "contenturl";
    private static final String SUCCESS = "success";
    /**
     * Query name passed to DB.queryDataSet for the count queries in getMessageDataCount.
     */
    private static final String MESSAGECENTERCOUNT = "MessageCenter.wf_message.count";
    private static final String MSGRECEIVER = "msgreceiver";
    private static final String COUNT = "count";
    /**
     * Initial readstate of every receiver row written here, and the value getMessageData puts on
     * listed rows whose readstate is null.
     */
    private static final String UNREAD = "unread";
    private static final String MESSAGEMUTIL = "message_l";
    private static final String MESSAGE = "message";
    private static final String FTITLE = "ftitle";
    /**
     * NOTICE, ACTIVITY and SYSNOTICE together decide the popup flag of new receivers in
     * saveMessageInfo.
     */
    private static final String NOTICE = "notice";
    private static final String SYSNOTICE = "sysnotice";
    private static final String ACTIVITY = "activity";
    private static final String POPUP = "popup";

    /**
     * 数据库保存消息，包括消息存储表和消息接收表。
     * 
     * @param message
     *            - 消息实体
     */
    public static void saveMessage(MessageInfo message) {
        // 获取需要更新缓存的用户
        List<Long> needRefreshCacheUserIds = getNeedRefreshCacheUserIds(message);

        // 保存消息
        saveMessageInfo(message, needRefreshCacheUserIds);
    }

    /**
     * A targeted message returns its explicit user list. A to-all message returns null, because
     * its receivers are only resolved inside saveMessageInfo from all enabled users.
     */
    private static List<Long> getNeedRefreshCacheUserIds(MessageInfo message) {
        if (!message.isToAll()) {
            return message.getUserIds();
        }

        return null;
    }

    /**
     * Writes the message row and then its receiver rows inside one new transaction. userIds
     * collects every receiver id actually written and reaches the quantity summary only after the
     * transaction block has closed. Any exception marks a rollback and is rethrown as
     * IllegalStateException, so on failure neither the rows nor the summary update go through.
     */
    private static void saveMessageInfo(MessageInfo message, List<Long> needRefreshCacheUserIds) {
        List<Long> userIds = new ArrayList<Long>(); // 维护数量变更用户

        // requiresNew gives the save a transaction of its own, so a rollback here is independent
        // of any transaction the caller holds.
        try (TXHandle tx = TX.requiresNew("MessageCenterServiceImpl_savemessage")) {
            // tempContent is removed from params before params is serialized into config, so it is
            // never stored. After a successful save it is used to put the title and content fields
            // back on the MessageInfo.
            Object tempContent = message.getParams().remove("tempContent");
            try {
                DynamicObject msgObj = BusinessDataServiceHelper.newDynamicObject(MSGMESSAGEENTITY);

                // 消息中心-注册消息模板支持多语言
                ILocaleString messageTitle = message.getMessageTitle();
                // A message without a multilingual title falls back to its plain title wrapped in
                // a LocaleString.
                if (WfUtils.isEmpty(messageTitle)) {
                    messageTitle = new LocaleString(message.getTitle());
                }
                // 标题过长处理
                ILocaleString messageTitleRepair = WfUtils.subILocaleString(messageTitle, 500);
                msgObj.set(TITLE, messageTitleRepair);

                ILocaleString messageContent = message.getMessageContent();
                if (WfUtils.isNotEmpty(messageContent)) {
                    // Each language entry is copied into a new LocaleString, so the object set on
                    // msgObj is not the message's own content object.
                    ILocaleString ret = new LocaleString();
                    for (String key : messageContent.keySet()) {
                        ret.put(key, messageContent.get(key));
                    }
                    msgObj.set(CONTENT, ret);
                    if (WfUtils.isNotEmpty(ret)) {
                        ILocaleString contentTag = new LocaleString();
                        for (String key : ret.keySet()) {
                            String value = ret.get(key);
                            // Values longer than 1900 characters are cut to the first 1899. For
                            // example, a 2500-character text keeps 1899 characters, and a text of
                            // exactly 1900 stays whole.
                            if (value.length() > 1900) {
                                value = value.substring(0, 1899);
                            }
                            contentTag.put(key, value);
                        }
                        msgObj.set(CONTENTSUMMARY, contentTag);
                    }
                } else {
                    // Without multilingual content the plain string goes into CONTENT, and its
                    // summary follows the same 1900/1899 cut.
                    msgObj.set(CONTENT, message.getContent());
                    if (WfUtils.isNotEmpty(message.getContent())) {
                        String contentTag = message.getContent();
                        if (contentTag.length() > 1900) {
                            contentTag = contentTag.substring(0, 1899);
                        }
                        msgObj.set(CONTENTSUMMARY, contentTag);
                    }
                }

                ILocaleString messageTag = message.getMessageTag();
                // A multilingual tag wins; otherwise the plain tag string is stored.
                if (WfUtils.isNotEmpty(messageTag)) {
                    msgObj.set("tag", messageTag);
                } else {
                    msgObj.set("tag", message.getTag());
                }

                msgObj.set("id", message.getId());
                msgObj.set(CONTENTURL, message.getContentUrl());
                msgObj.set(MOBCONTENTURL, message.getMobContentUrl());
                // A missing sender id is stored as the string "0" rather than null.
                msgObj.set(SENDER, message.getSenderId() == null ? "0" : String.valueOf(message.getSenderId()));
                msgObj.set(SENDERNAME, FailMessageUtil.getSenderName(message));
                msgObj.set(SENDTIME, message.getSendTime());
                msgObj.set(OPENATION, message.getOperation());
                msgObj.set(CREATEDATE, WfUtils.now());
                msgObj.set(MODIFYDATE, WfUtils.now());
                msgObj.set(TOALL, message.isToAll());

                Map<String, Object> params = message.getParams();
                // All remaining params go into config as JSON. Receiver rows copy this string, and
                // db2MessageInfoConverter parses it back into params.
                msgObj.set("config", SerializationUtils.toJsonString(params));

                // The type column gets the numeric id from the type's cached info, not the type
                // name passed on the message.
                Map<String, Object> typeCacheData = MessageUtils.getMessageTypeInfo(message.getType());
                msgObj.set("type", (Long)typeCacheData.get("id"));

                String notifyType = message.getNotifyType();
                // An originalNotifyType in params overrides the message's notify type for the
                // channels column only. The popup decision below still reads getNotifyType.
                if (params.get("originalNotifyType") != null) {
                    notifyType = (String)params.get("originalNotifyType");
                }
                msgObj.set(CHANNELS, notifyType);

                msgObj.set("tplscene", message.getTplScene());
                msgObj.set(ENTITYNUMBER, message.getEntityNumber());
                msgObj.set(BIZDATAID, message.getBizDataId());
                msgObj.set("source", message.getSource());

                msgObj.set("nestentitynumber", message.getNestEntityNumber());
                msgObj.set("nestbillid", message.getNestBillId());
                msgObj.set("nestbillno", message.getNestBillno());
                msgObj.set("nestappid", message.getNestAppid());

                logger.info("MessageCenterServiceImpl--save message");
                // The message row is saved before any receiver row, and each receiver copies its
                // id and fields from this msgObj.
                SaveServiceHelper.save(new DynamicObject[] {msgObj});

                // 获取发送人员
                List<Long> receiverIds = null;
                // A to-all message expands to the users enabled at save time, so a user enabled
                // later gets no receiver row from this call.
                if (message.isToAll()) {
                    receiverIds = getAllEnableUsers();
                } else {
                    receiverIds = message.getUserIds();
                }

                logger.info("MessageOperateUtils_saveMessageInfo start update receiver table: " + System.currentTimeMillis());

                // With a null or empty receiver list only the message row is saved, and userIds
                // stays empty for the summary update.
                if (receiverIds != null && receiverIds.size() > 0) {
                    // 去重
                    Set<Long> receiverSetIds = new HashSet<Long>(receiverIds.size());
                    receiverSetIds.addAll(receiverIds);

                    List<Long> receiverIdsAfterFilters = new ArrayList<Long>(receiverSetIds.size());
                    receiverIdsAfterFilters.addAll(receiverSetIds);

                    if (!receiverIdsAfterFilters.isEmpty()) {
                        boolean popup = false;
                        // popup is true only when the type is notice or activity and the notify
                        // type is sysnotice, all compared case-insensitively.
                        if ((NOTICE.equalsIgnoreCase(message.getType()) || ACTIVITY.equalsIgnoreCase(message.getType()))
                            && SYSNOTICE.equalsIgnoreCase(message.getNotifyType())) {
                            popup = true;
                        }

                        int batchCount = 500;
                        int totalCount = receiverIdsAfterFilters.size();
                        // Ceiling division into batches of 500. For example, 1201 receivers give
                        // 1201 / 500 = 2 with remainder 201, so there are 3 pages covering
                        // [0,500), [500,1000) and [1000,1201).
                        int pageCount = totalCount % batchCount != 0 ? (totalCount / batchCount) + 1 : totalCount / batchCount;
                        for (int i = 0; i < pageCount; i++) {
                            int startIndex = i * batchCount;
                            int endIndex = (i + 1) * batchCount > totalCount ? totalCount : (i + 1) * batchCount;
                            // subList is a view of receiverIdsAfterFilters. It is only read by
                            // saveMsgReceiversData, which builds its own rows from it.
                            List<Long> pageUserIds = receiverIdsAfterFilters.subList(startIndex, endIndex);
                            // 批量插入
                            saveMsgReceiversData(msgObj, pageUserIds, userIds, popup);
                        }
                    }
                }

                logger.info("MessageOperateUtils_saveMessageInfo complete update receiver table: " + System.currentTimeMillis());
            } catch (Exception e) {
                // The error is logged with its stack trace before the rollback mark, and is then
                // wrapped so callers see an unchecked exception.
                logger.info("MessageCenterServiceImpl--message data save db error" + WfUtils.getExceptionStacktrace(e));
                tx.markRollback();
                throw new IllegalStateException(e);
            }
            // Only reached when the save succeeded, because the catch above always rethrows.
            if (tempContent != null) {
                @SuppressWarnings("unchecked")
                Map<String, Object> temp = (Map<String, Object>)tempContent;
                // Missing or empty content and title come back as empty strings. Missing
                // multilingual values come back as null.
                message.setContent(WfUtils.isNotEmptyString(temp.get("content")) ? (String)temp.get("content") : "");
                message.setTitle(WfUtils.isNotEmptyString(temp.get("title")) ? (String)temp.get("title") : "");
                message.setMessageContent(temp.get("messageContent") != null ? (ILocaleString)temp.get("messageContent") : null);
                message.setMessageTitle(temp.get("messageTitle") != null ? (ILocaleString)temp.get("messageTitle") : null);
            }
        }

        // 更新消息数量汇总
        MessageQuantitySummaryUtils.updateMessageQuantitySummary(message, userIds);
    }

    /**
     * Returns the id of each bos_user whose enable field equals '1', in query order, or an empty
     * list when none match.
     */
    private static List<Long> getAllEnableUsers() {
        QFilter filter = new QFilter("enable", "=", '1');
        DynamicObjectCollection collection = QueryServiceHelper.query("bos.wf.MessageOperateUtils.getAllEnableUsers", "bos_user", "id",
            new QFilter[] {filter}, null);
        List<Long> userIds = new ArrayList<Long>(collection.size());
        for (int i = 0; i < collection.size(); i++) {
            userIds.add(collection.get(i).getLong("id"));
        }
        return userIds;
    }

    /**
     * 保存消息接收人员数据。
     * 
     * @param msgObj
     * @param pageUserIds
     * @param userIds
     * @param popup
     * @throws Exception
     */
    private static void saveMsgReceiversData(DynamicObject msgObj, List<Long> pageUserIds, List<Long> userIds, boolean popup)
        throws Exception {
        List<DynamicObject> receiverList = new ArrayList<DynamicObject>(pageUserIds.size());
        for (Long userId : pageUserIds) {
            DynamicObject receiverObj = BusinessDataServiceHelper.newDynamicObject(MSGRECEIVERENITTY);
            // messageid comes from msgObj's id, which saveMessageInfo set from message.getId()
            // before saving the message.
            receiverObj.set(MESSAGEID, msgObj.get("id"));
            receiverObj.set(RECEIVERID, userId);
            receiverObj.set(READSTATE, UNREAD);
            receiverObj.set(CREATEDATE, WfUtils.now());
            receiverObj.set(MODIFYDATE, WfUtils.now());
            receiverObj.set(POPUP, popup);

            // These copied fields let getJoinQueryDataSqlNew and getJoinQueryCountSqlNew list and
            // filter messages from the receiver table alone, without joining the message table.
            receiverObj.set("type", msgObj.get("type"));
            receiverObj.set(SENDER, msgObj.get(SENDER));
            receiverObj.set(SENDERNAME, msgObj.get(SENDERNAME));
            receiverObj.set(OPENATION, msgObj.get(OPENATION));
            receiverObj.set(TOALL, msgObj.get(TOALL));
            receiverObj.set(TITLE, msgObj.get(TITLE));
            receiverObj.set("tag", msgObj.get("tag"));
            receiverObj.set("tplscene", msgObj.get("tplscene"));
            receiverObj.set(ENTITYNUMBER, msgObj.get(ENTITYNUMBER));
            receiverObj.set("source", msgObj.get("source"));
            receiverObj.set(BIZDATAID, msgObj.get(BIZDATAID));

            receiverObj.set("nestentitynumber", msgObj.get("nestentitynumber"));
            receiverObj.set("nestbillid", msgObj.get("nestbillid"));
            receiverObj.set("nestbillno", msgObj.get("nestbillno"));
            receiverObj.set("nestappid", msgObj.get("nestappid"));

            receiverObj.set("config", msgObj.get("config"));

            // The summary source falls back in order: content_summary, then contenttag, then
            // content. The first one that is not empty is used.
            ILocaleString content = msgObj.getLocaleString(CONTENTSUMMARY);
            if (WfUtils.isEmpty(content)) {
                content = msgObj.getLocaleString("contenttag");
                if (WfUtils.isEmpty(content)) {
                    content = msgObj.getLocaleString(CONTENT);
                }
            }
            if (WfUtils.isNotEmpty(content)) {
                // 去除HTML标签并截断过长内容
                for (Map.Entry<String, String> entry : content.entrySet()) {
                    // Jsoup reduces each value to its visible text. Text of 255 or more characters
                    // keeps its first 251 characters plus "...". For example, 300 characters
                    // become 254, and a 254-character text stays whole.
                    String val = Jsoup.parse(entry.getValue()).text();
                    if (val != null && val.length() >= 255) {
                        val = val.substring(0, 251) + "...";
                    }
                    content.put(entry.getKey(), val);
                }

                // 根据原始消息内容生成摘要内容
                receiverObj.set(CONTENTSUMMARY, content);
            }
            receiverObj.set(CONTENTURL, msgObj.get(CONTENTURL));
            receiverList.add(receiverObj);
            // userIds is shared with saveMessageInfo across all batches, and collects each
            // receiver written for the summary update.
            userIds.add(userId);
        }

        // The array is sized to the page, so toArray fills it in place and the whole batch goes to
        // one save call.
        DynamicObject[] receiver = new DynamicObject[pageUserIds.size()];
        // 批量插入
        SaveServiceHelper.save(receiverList.toArray(receiver));
    }

    private static void saveMsgReceivers(Long messageId, List<Long> pageUserIds, List<Long> userIds, boolean popup) throws Exception {
        List<DynamicObject> receiverList = new ArrayList<DynamicObject>(pageUserIds.size());
        for (Long userId : pageUserIds) {
            DynamicObject receiverObj = BusinessDataServiceHelper.newDynamicObject(MSGRECEIVERENITTY);
            receiverObj.set(MESSAGEID, messageId);
            receiverObj.set(RECEIVERID, userId);
            receiverObj.set(READSTATE, UNREAD);
            receiverObj.set(CREATEDATE, WfUtils.now());
            receiverObj.set(MODIFYDATE, WfUtils.now());
            receiverObj.set(POPUP, popup);
            receiverList.add(receiverObj);
            userIds.add(userId);
        }

        DynamicObject[] receiver = new DynamicObject[pageUserIds.size()];
        // 批量插入
        SaveServiceHelper.save(receiverList.toArray(receiver));
    }

    /**
     * 设置消息已读、删除、未读状态的统一接口。
     * 
     * @param msgIds
     * @param state
     * @param userId
     * @param terminalWay
     *            终端方式
     */
    public static void setMessageReadState(List<Object> msgIds, String state, Object userId, String terminalWay) {
        // A null or empty id list does nothing.
        if (msgIds == null || msgIds.isEmpty()) {
            return;
        }

        // 消息ID，使用Long类型存储
        List<Long> messageIds = new ArrayList<>(msgIds.size());
        // Elements must be String or Long: strings are parsed with Long.valueOf, and anything else
        // is cast to Long.
        for (Object id : msgIds) {
            if (id instanceof String) {
                messageIds.add(Long.valueOf((String)id));
            } else {
                messageIds.add((Long)id);
            }
        }

        // 用户ID
        Long uuserId = null;
        // A null or blank user id leaves uuserId null, which makes the change apply to every
        // receiver of the given messages.
        if (userId != null && StringUtils.isNotBlank(userId)) {
            if (userId instanceof String) {
                uuserId = Long.valueOf((String)userId);
            } else {
                uuserId = (Long)userId;
            }
        }

        // 判断消息是否存在
        if (messageIds.size() < 100
            && !QueryServiceHelper.exists(MSGMESSAGEENTITY, new QFilter[] {new QFilter("id", "in", messageIds)})) {
            return;
        }

        // Works through the ids in pages of 10000. For example, 25000 ids give 3 pages: 10000,
        // 10000 and 5000.
        int batchCount = 10000;
        int totalCount = messageIds.size();
        int pageCount = totalCount % batchCount != 0 ? (totalCount / batchCount) + 1 : totalCount / batchCount;
        for (int i = 0; i < pageCount; i++) {
            int startIndex = i * batchCount;
            int endIndex = (i + 1) * batchCount > totalCount ? totalCount : (i + 1) * batchCount;
            List<Long> pageMessageIds = messageIds.subList(startIndex, endIndex);
            setMessageReadState(pageMessageIds, uuserId, state, terminalWay);
        }
    }

    /**
     * Overload that takes typed ids and a typed user id. Its parameter order puts userId before
     * state, unlike the public method.
     */
    private static void setMessageReadState(List<Long> messageIds, Long userId, String state, String terminalWay) {
        // 查询条件 a、接收人员 b、消息状态
        QFilter f1 = null;
        // Without a user, the filter matches every receiver of the listed messages.
        if (userId != null && StringUtils.isNotBlank(userId)) {
            f1 = new QFilter(MESSAGEID, "in", messageIds).and(RECEIVERID, "=", userId);
        } else {
            f1 = new QFilter(MESSAGEID, "in", messageIds);
        }

        // 已删除的消息状态不可以标记已读取
        QFilter f2 = new QFilter(READSTATE, "!=", DELETE).and(READSTATE, "is not null", null);

        // 查询消息接收人员
        String selectFields = MESSAGEID + ", " + RECEIVERID + ", " + READSTATE + ", " + READTIME + ", " + MODIFYDATE + ", " + POPUP + ", "
            + TERMINALWAY;
        DynamicObject[] msgReceivers = BusinessDataServiceHelper.load(MSGRECEIVERENITTY, selectFields, new QFilter[] {f1, f2});
        if (msgReceivers == null || msgReceivers.length == 0) {
            return;
        }

        // Called while the loaded rows still hold their previous readstate, so the summary can
        // compare old and new state. Its result is applied only after the rows are saved.
        List<QuantitySummaryInfo> quantitySummaryInfos = MessageQuantitySummaryUtils.updateMessageQuantitySummary(msgReceivers, null,
            state, "setReadState");

        List<DynamicObject> msgUpdateReceivers = new ArrayList<>(msgReceivers.length);
        // 遍历需要变更状态的消息
        for (DynamicObject msgReceiver : msgReceivers) {
            // Rows already in the target state, compared case-insensitively, are skipped and not
            // saved again.
            if (!msgReceiver.getString(READSTATE).equalsIgnoreCase(state)) {
                // Marking read stamps readtime; any other target state clears it.
                if (state.equals("read")) {
                    msgReceiver.set(READTIME, WfUtils.now());
                } else {
                    msgReceiver.set(READTIME, null);
                }

                // 设置终端方式，未指定时默认为消息中心
                terminalWay = WfUtils.isNotEmpty(terminalWay) ? terminalWay : "mcenter";
                msgReceiver.set(TERMINALWAY, terminalWay);

                // 察觉到有消息已读，设置弹框标志为false
                if (state.equals("read") && msgReceiver.getBoolean(POPUP)) {
                    msgReceiver.set(POPUP, false);
                }

                msgReceiver.set(READSTATE, state);
                msgReceiver.set(MODIFYDATE, WfUtils.now());

                msgUpdateReceivers.add(msgReceiver);
            }
        }

        try {
            if (!msgUpdateReceivers.isEmpty()) {
                // Saves changed rows in pages of 1000. For example, 2500 changes give 3 saves:
                // 1000, 1000 and 500.
                int batchCount = 1000;
                int totalCount = msgUpdateReceivers.size();
                int pageCount = totalCount % batchCount != 0 ? (totalCount / batchCount) + 1 : totalCount / batchCount;
                for (int i = 0; i < pageCount; i++) {
                    // 进行更新消息状态
                    int startIndex = i * batchCount;
                    int endIndex = (i + 1) * batchCount > totalCount ? totalCount : (i + 1) * batchCount;
                    List<DynamicObject> pageReceivers = msgUpdateReceivers.subList(startIndex, endIndex);
                    SaveServiceHelper.save(pageReceivers.toArray(new DynamicObject[0]));
                }
            }

            // The summary service first applies the quantity changes and then gathers difference
            // data from the same list.
            if (quantitySummaryInfos != null && !quantitySummaryInfos.isEmpty()) {
                // 进行更新消息数量记录
                MessageQuantitySummaryServcie servcie = MessageServiceUtil.getMessageQuantitySummaryService();
                servcie.updateQuantitySummary(quantitySummaryInfos);
                servcie.gatherDiffData(quantitySummaryInfos);
            }

            // 启用yunzhijiaup时，消息已读后触发工作流事件通知已读消息
            if (WfConfigurationUtil.isEnabled("yunzhijiaup") && state.equals("read") && !messageIds.isEmpty()) {
                WorkflowServiceImpl wfService = (WorkflowServiceImpl)ServiceFactory.getService("WorkflowService");
                JSONObject json = new JSONObject();
                json.put("msgIds", messageIds.toString());
                wfService.triggerEventSubscribe("channelmsgreadevent", json.toString());
            }

        } catch (Exception e) {
            // Logged and rethrown. This method opens no transaction of its own, so pages saved
            // before the failure are not undone here.
            logger.info(WfUtils.getExceptionStacktrace(e));
            throw e;
        }
    }

    /**
     * 删除消息接口
     * 
     * @param messageIds
     * @param userId
     * @return
     */
    public static Map<String, Object> deleteMessageData(List<Long> messageIds, Long userId) {
        // Empty input returns a wrapped localized error message instead of throwing.
        if (messageIds == null || messageIds.isEmpty()) {
            return MessageUtils.wrapResult(ResManager.loadKDString("消息ID集合不能为空", "MessageUtils_12", "bos-message-common"));
        }

        // Only ids found in the message table go further; unknown ids are dropped and do not
        // appear in the result.
        DynamicObject[] messageDynamicObjects =
            BusinessDataServiceHelper.load(MSGMESSAGEENTITY, "id,type,toall", new QFilter[] {new QFilter("id", "in", messageIds)});
        if (messageDynamicObjects == null || messageDynamicObjects.length == 0) {
            return MessageUtils.wrapResult(ResManager.loadKDString("消息不存在", "MessageUtils_13", "bos-message-common"));
        }

        // 1:查询合法的消息ID
        List<Long> messageExistIds = new ArrayList<>(messageDynamicObjects.length);
        // 2:查询合法的消息ID中toall=false消息
        List<Long> messageExistNotToAllIds = new ArrayList<>(messageDynamicObjects.length);
        // messageExistIds holds every found id, and messageExistNotToAllIds holds the targeted
        // subset that may lose its message row below.
        for (DynamicObject messageDynamicObject : messageDynamicObjects) {
            Long messageId = messageDynamicObject.getLong("id");
            if (!messageDynamicObject.getBoolean(TOALL)) {
                messageExistNotToAllIds.add(messageId);
            }
            messageExistIds.add(messageId);
        }

        DynamicObject[] msgReceivers = null;

        // 3:批量移动消息到历史库和移动接收身份到历史库
        TXHandle tx = TX.requiresNew();
        try {
            List<Long> moveMessgeIds = new ArrayList<>();
            // A copy is passed because moveMessageToHistory removes to-all ids from its argument
            // when userId is empty. The copy keeps messageExistIds whole for the deletes and the
            // result.
            moveMessgeIds.addAll(messageExistIds);
            // 移动消息到历史库 : 同步方式
            msgReceivers = moveMessageToHistory(moveMessgeIds, userId);

            // With a user, only that user's receiver rows are removed. To-all message rows always
            // stay, and a targeted message row goes only when no other receiver remains.
            if (WfUtils.isNotEmpty(userId)) {
                // 删除消息接收人员身份
                QFilter filter1 = new QFilter(MESSAGEID, "in", messageExistIds).and(RECEIVERID, "=", userId);
                DeleteServiceHelper.delete(MSGRECEIVERENITTY, new QFilter[] {filter1});

                // 移除无接收人员身份的消息
                if (!messageExistNotToAllIds.isEmpty()) {
                    List<Long> canDeleteMessageIds = new ArrayList<>();
                    canDeleteMessageIds.addAll(messageExistNotToAllIds);
                    // For example, message 7 goes to users 1 and 2. When user 1 deletes, user 2's
                    // row still exists, so message 7 stays. When user 2 later deletes, no other
                    // receiver is found, so message 7's row is removed.
                    for (Long messageNotToAllId : messageExistNotToAllIds) {
                        // 消息不为所有人消息，判断是否还有接收人员
                        QFilter filter2 =
                            new QFilter(MESSAGEID, "=", messageNotToAllId).and(RECEIVERID, "!=", userId);
                        boolean existOtherReceiver = QueryServiceHelper.exists(MSGRECEIVERENITTY, new QFilter[] {filter2});
                        if (existOtherReceiver) {
                            canDeleteMessageIds.remove(messageNotToAllId);
                        }
                    }
                    if (!canDeleteMessageIds.isEmpty()) {
                        DeleteServiceHelper.delete(MSGMESSAGEENTITY, new QFilter[] {new QFilter("id", "in", canDeleteMessageIds)});
                    }
                }
            } else {
                // userId为空，针对非所有人消息，移除对应的消息接收人信息
                if (!messageExistNotToAllIds.isEmpty()) {
                    DeleteServiceHelper.delete(MSGRECEIVERENITTY,
                        new QFilter[] {new QFilter(MESSAGEID, "in", messageExistNotToAllIds)});
                }

                // 移除消息
                if (!messageExistIds.isEmpty()) {
                    DeleteServiceHelper.delete(MSGMESSAGEENTITY, new QFilter[] {new QFilter("id", "in", messageExistIds)});
                }
            }
        } catch (Exception e) {
            tx.markRollback();
            throw e;
        } finally {
            // The transaction is closed in every case, after a rollback mark when an exception
            // occurred.
            tx.close();
        }

        // msgReceivers are the receiver rows that were copied into history. They are null when no
        // id reached moveMessageReceiver, and then the summary is not touched.
        if (msgReceivers != null) {
            // 更新数量
            MessageQuantitySummaryUtils.updateMessageQuantitySummary(msgReceivers, messageDynamicObjects, null, "deleteMessge");
        }

        // The result lists every found id, even ones whose message row stays because other
        // receivers remain.
        return MessageUtils.wrapResult(SUCCESS, messageExistIds);
    }

    /**
     * 将消息迁移到历史消息库。
     * 
     * @param messageIds
     * @param userId
     */
    private static DynamicObject[] moveMessageToHistory(List<Long> messageIds, Long userId) {
        List<Long> toAllMessageIds = new ArrayList<>();

        // 查询已进入历史库的消息
        QFilter filter1 = new QFilter("id", "in", messageIds);
        // Ids already in wf_msg_himessage are taken out of canMoveMessageIds, so a message is
        // never written to history twice.
        DynamicObject[] historyMessageDynamicObjects = BusinessDataServiceHelper.load("wf_msg_himessage", "id", new QFilter[] {filter1});

        List<Long> canMoveMessageIds = new ArrayList<>();
        canMoveMessageIds.addAll(messageIds);

        if (historyMessageDynamicObjects != null && historyMessageDynamicObjects.length > 0) {
            for (DynamicObject historyMessageDynamicObject : historyMessageDynamicObjects) {
                // Long.valueOf makes remove drop the element equal to the id rather than treat the
                // value as a position.
                if (canMoveMessageIds.contains(historyMessageDynamicObject.getLong("id"))) {
                    canMoveMessageIds.remove(Long.valueOf(historyMessageDynamicObject.getLong("id")));
                }
            }
        }

        // 移动消息到历史消息库
        QFilter filter2 = new QFilter("id", "in", messageIds);
        String messageFields =
            "id,type,title,content,contenturl,mobcontenturl,sender,sendername,channels,operation,entitynumber,sendtime,tag,bizdataid,source,createdate,modifydate,deletedate,toall";
        DynamicObject[] messageDynamicObjects = BusinessDataServiceHelper.load(MSGMESSAGEENTITY, messageFields, new QFilter[] {filter2});
        if (messageDynamicObjects != null && messageDynamicObjects.length > 0) {
            List<DynamicObject> historyMessages = new ArrayList<>(canMoveMessageIds.size());
            for (DynamicObject messageDynamicObject : messageDynamicObjects) {
                Long id = messageDynamicObject.getLong("id");
                // To-all ids are collected from every loaded message, including ones already in
                // history, because their receivers still need moving.
                if (messageDynamicObject.getBoolean(TOALL)) {
                    toAllMessageIds.add(id);
                }
                if (canMoveMessageIds.contains(id)) {
                    DynamicObject historyMessage = BusinessDataServiceHelper.newDynamicObject("wf_msg_himessage");
                    historyMessage.set("id", messageDynamicObject.get("id"));
                    historyMessage.set("type", messageDynamicObject.get("type"));
                    historyMessage.set("title", messageDynamicObject.get("title"));
                    historyMessage.set("content", messageDynamicObject.get("content"));
                    historyMessage.set(CONTENTURL, messageDynamicObject.get(CONTENTURL));
                    historyMessage.set(MOBCONTENTURL, messageDynamicObject.get(MOBCONTENTURL));
                    historyMessage.set(SENDER, messageDynamicObject.get(SENDER));
                    historyMessage.set(SENDERNAME, messageDynamicObject.get(SENDERNAME));
                    historyMessage.set(CHANNELS, messageDynamicObject.get(CHANNELS));
                    historyMessage.set(OPENATION, messageDynamicObject.get(OPENATION));
                    historyMessage.set(ENTITYNUMBER, messageDynamicObject.get(ENTITYNUMBER));
                    historyMessage.set(SENDTIME, messageDynamicObject.get(SENDTIME));
                    historyMessage.set("tag", messageDynamicObject.get("tag"));
                    historyMessage.set(BIZDATAID, messageDynamicObject.get(BIZDATAID));
                    historyMessage.set("source", messageDynamicObject.get("source"));
                    historyMessage.set(CREATEDATE, messageDynamicObject.get(CREATEDATE));
                    historyMessage.set(MODIFYDATE, messageDynamicObject.get(MODIFYDATE));
                    // deletedate is the current time in milliseconds, taken when the history row
                    // is built.
                    historyMessage.set("deletedate", System.currentTimeMillis());
                    historyMessage.set(TOALL, messageDynamicObject.get(TOALL));
                    historyMessages.add(historyMessage);
                }
            }
            DynamicObject[] historyMessageArray = new DynamicObject[historyMessages.size()];
            SaveServiceHelper.save(historyMessages.toArray(historyMessageArray));

        }

        // Without a user, to-all ids are removed from messageIds itself, which is the caller's
        // list. Their receivers are then moved asynchronously instead of here.
        if (WfUtils.isEmpty(userId)) {
            if (!toAllMessageIds.isEmpty()) { // userId为空时，所有人消息的接收人身份改为异步移动
                messageIds.removeAll(toAllMessageIds);
            }
        }

        DynamicObject[] msgReceivers = null;
        // When every id was removed above, no receiver is moved and null is returned.
        if (!messageIds.isEmpty()) {
            // 移动消息接收人员身份到历史库
            msgReceivers = moveMessageReceiver(messageIds, userId, Boolean.FALSE);
        }

        if (WfUtils.isEmpty(userId)) {
            // The to-all ids are published as an ASYNCMOVERECEIVERWHENDELETEMSG business message.
            // A publish failure is logged and rethrown, and deleteMessageData then rolls back its
            // transaction.
            if (!toAllMessageIds.isEmpty()) { // userId为空时，发布异步移动所有人消息接收人身份的业务消息
                try {
                    logger.info(String.format("deleteMessageAndAsyncMoveReceiver, ready for publish, messageIds[%s]", toAllMessageIds));
                    MessageBussinessInfo messageBussinessInfo = new MessageBussinessInfo();
                    messageBussinessInfo.setType(MessageBussinessInfo.Type.ASYNCMOVERECEIVERWHENDELETEMSG.getNumber());
                    messageBussinessInfo.setData(toAllMessageIds);
                    MessageBussinessPublishUtil.publishBizMessage(messageBussinessInfo);
                } catch (Exception e) {
                    logger.info(String.format("toall message publish mq error[%s]", WfUtils.getExceptionStacktrace(e)));
                    throw e;
                }
            }
        }
        return msgReceivers;
    }

    /**
     * 移动消息接收人员身份到历史库
     * 
     * @param messageIds
     * @param userId
     */
    public static DynamicObject[] moveMessageReceiver(List<Long> messageIds, Long userId, boolean toAll) {
        // Selects the receivers of the given messages, limited to one user when userId is not
        // empty. Each one is copied into wf_msg_hireceiver with the same id, the current time as
        // deletedate and a fixed delete reason.
        QFilter filter = new QFilter(MESSAGEID, "in", messageIds);
        if (WfUtils.isNotEmpty(userId)) {
            filter.and(RECEIVERID, "=", userId);
        }
        String selectedFileds =
            "id,messageid,receiverid,createdate,modifydate,readtime,readstate,popup,terminalway,type,sender,sendername,entitynumber,operation,source,bizdataid,toall,title,tag,tplscene,config";
        DynamicObject[] receiverDynamicObjects = BusinessDataServiceHelper.load(MSGRECEIVERENITTY, selectedFileds, new QFilter[] {filter});
        if (receiverDynamicObjects != null && receiverDynamicObjects.length > 0) {
            List<DynamicObject> historyReceiverList = new ArrayList<>(receiverDynamicObjects.length);
            for (DynamicObject receiverDynamicObject : receiverDynamicObjects) {
                DynamicObject hisReceiver = BusinessDataServiceHelper.newDynamicObject("wf_msg_hireceiver");
                hisReceiver.set("id", receiverDynamicObject.get("id"));
                hisReceiver.set(MESSAGEID, receiverDynamicObject.get(MESSAGEID));
                hisReceiver.set(RECEIVERID, receiverDynamicObject.get(RECEIVERID));
                hisReceiver.set(CREATEDATE, receiverDynamicObject.get(CREATEDATE));
                hisReceiver.set(MODIFYDATE, receiverDynamicObject.get(MODIFYDATE));
                hisReceiver.set(READTIME, receiverDynamicObject.get(READTIME));
                hisReceiver.set(READSTATE, receiverDynamicObject.get(READSTATE));
                hisReceiver.set("deletedate", System.currentTimeMillis());
                hisReceiver.set(POPUP, receiverDynamicObject.get(POPUP));
                hisReceiver.set(TERMINALWAY, receiverDynamicObject.get(TERMINALWAY));

                hisReceiver.set("type", receiverDynamicObject.get("type"));
                hisReceiver.set(SENDER, receiverDynamicObject.get(SENDER));
                hisReceiver.set(SENDERNAME, receiverDynamicObject.get(SENDERNAME));
                hisReceiver.set(ENTITYNUMBER, receiverDynamicObject.get(ENTITYNUMBER));
                hisReceiver.set(OPENATION, receiverDynamicObject.get(OPENATION));
                hisReceiver.set("source", receiverDynamicObject.get("source"));
                hisReceiver.set(BIZDATAID, receiverDynamicObject.get(BIZDATAID));
                hisReceiver.set(TOALL, receiverDynamicObject.get(TOALL));
                hisReceiver.set(TITLE, receiverDynamicObject.get(TITLE));
                hisReceiver.set("tag", receiverDynamicObject.get("tag"));
                hisReceiver.set("tplscene", receiverDynamicObject.get("tplscene"));
                hisReceiver.set("config", receiverDynamicObject.get("config"));

                // 记录删除原因
                hisReceiver.set("deletereason", "mc_delete or api");
                historyReceiverList.add(hisReceiver);
            }

            DynamicObject[] hisReceiver = new DynamicObject[historyReceiverList.size()];
            SaveServiceHelper.save(historyReceiverList.toArray(hisReceiver));
        }
        // With toAll true, every receiver row of the messages is deleted, whether or not a user
        // was given.
        if (toAll) {// 为所有人消息，删除消息时，需要删除消息对应的接收人身份
            DeleteServiceHelper.delete(MSGRECEIVERENITTY, new QFilter[] {new QFilter(MESSAGEID, "in", messageIds)});
        }
        // Returns the loaded live receivers, which may be null or empty. Callers use them for the
        // quantity summary.
        return receiverDynamicObjects;
    }

    /**
     * 获取消息明细数据。
     * 
     * @param start
     *            - 起始位置
     * @param limit
     *            - 请求数量
     * @param userId
     *            - 用户ID
     * @param entityNumber
     *            - 单据标识
     * @param typeId
     *            - 类型ID
     * @param readstate
     *            - 请求的消息状态
     * @param filterSql
     *            - 过滤的sql条件
     * @param orderby
     *            - 排序规则
     * @return
     */
    public static DynamicObjectCollection getMessageData(int start, int limit, String userId, String entityNumber, Long typeId,
        String readstate, Map<String, Map<String, List<Object>>> filterSql, String orderby) {
        // The repair flag chooses between the receiver-only SQL and the SQL that joins the message
        // table. Both builders read filterSql directly, so it must not be null.
        Map<String, Object> data = new HashMap<String, Object>();
        if (WfConfigurationUtil.isRepaireMsgReceiverComplete()) {
            data = getJoinQueryDataSqlNew(start, limit, userId, entityNumber, typeId, readstate, filterSql, orderby);
        } else {
            data = getJoinQueryDataSql(start, limit, userId, entityNumber, typeId, readstate, filterSql, orderby);
        }
        String sql = (String)data.get("sql");
        List<Object> params = (List<Object>)data.get("params");

        // The SQL is run on the workflow route with the parameters in the same order as the ?
        // placeholders they were added for.
        DataSet ds = DB.queryDataSet("MessageCenter.wf_message.queryGridData", DBRoute.workflow, sql, params.toArray());
        DynamicObjectCollection messageObjectCollection;
        try {
            // limit 0 reads all rows. Otherwise the SQL fetches the top start + limit rows; for
            // example, start 20 and limit 10 fetch 30, so the rows from offset 20 are present for
            // the start/limit read.
            if (limit == 0) {
                messageObjectCollection = ORM.create().toPlainDynamicObjectCollection(ds);
            } else {
                messageObjectCollection = ORM.create().toPlainDynamicObjectCollection(ds, start, limit);
            }
        } finally {
            // The DataSet is closed even when the conversion throws.
            ds.close();
        }

        // When read or unread was requested, each row reports that state. Otherwise a null
        // readstate is shown as unread.
        for (DynamicObject messageObj : messageObjectCollection) {
            if (WfUtils.isNotEmpty(readstate)
                && (UNREAD.equals(readstate) || "read".equals(readstate))) {
                messageObj.set("readstate", readstate);
            } else {
                if (messageObj.get("readstate") == null) {
                    messageObj.set("readstate", "unread");
                }
            }
        }
        return messageObjectCollection;
    }

    /**
     * 获取消息明细数量。
     * 
     * @param userId
     *            - 用户ID
     * @param entityNumber
     *            - 单据标识
     * @param typeId
     *            - 类型ID
     * @param readstate
     *            - 请求的消息状态
     * @param filterSql
     *            - 过滤的sql条件
     * @return
     */
    public static long getMessageDataCount(String userId, String entityNumber, Long typeId, String readstate,
        Map<String, Map<String, List<Object>>> filterSql) {
        Map<String, Object> data = new HashMap<String, Object>();
        if (WfConfigurationUtil.isRepaireMsgReceiverComplete()) {
            data = getJoinQueryCountSqlNew(userId, entityNumber, typeId, readstate, filterSql);
        } else {
            data = getJoinQueryCountSql(userId, entityNumber, typeId, readstate, filterSql);
        }
        String sql = (String)data.get("sql");
        List<Object> params = (List<Object>)data.get("params");

        // Stays 0 when the count query returns no row.
        long count = 0;
        DataSet ds = DB.queryDataSet(MESSAGECENTERCOUNT, DBRoute.workflow, sql, params.toArray());
        try {
            Iterator<Row> iter = ds.iterator();
            if (iter.hasNext()) {
                count = iter.next().getLong(COUNT);
            }
        } finally {
            ds.close();
        }

        return count;
    }

    /**
     * Joins receiver c to message a and left-joins the message language table b for the current
     * language. The user, entity, type and readstate conditions appear both in the join and in the
     * where clause. paramList gets one value per ? in text order, so a condition and its parameter
     * must always be appended together.
     */
    private static Map<String, Object> getJoinQueryDataSql(int start, int limit, String userId, String entityNumber, Long typeId,
        String readstate, Map<String, Map<String, List<Object>>> filterSql, String orderby) {
        List<Object> paramList = new ArrayList<Object>();
        String lang = RequestContext.get().getLang().toString();
        String titleSQL = WfMultiLangUtils.getGeneralLangSQL("wf_msg_message", "a", "b", FTITLE, TITLE, TITLE);
        String tagSQL = WfMultiLangUtils.getGeneralLangSQL("wf_msg_message", "a", "b", "ftag", "tag", "tag");
        String senderNameSQL =
            WfMultiLangUtils.getGeneralLangSQL("wf_msg_message", "a", "b", "fsendername", SENDERNAME, SENDERNAME);
        // SQL Server style top start + limit. It is omitted when limit is 0.
        StringBuilder sql = new StringBuilder("select ").append(limit == 0 ? "" : "top " + (start + limit));
        sql.append(
            " a.fid id, a.ftype type, a.fcreatedate createdate, a.fsender sender, a.fcontenturl contenturl, a.fmobcontenturl mobcontenturl, a.fconfig config, a.fentitynumber entitynumber, a.fbizdataid bizdataid, c.freadstate readstate, b.fcontent content, ");
        sql.append(titleSQL).append(", ").append(tagSQL).append(", ").append(senderNameSQL);

        sql.append(" from t_wf_msgreceiver c inner join t_wf_message a on c.fmessageid = a.fid and c.freceiverid = ?");
        paramList.add(Long.valueOf(userId));

        if (StringUtils.isNotEmpty(entityNumber)) {
            sql.append(" and a.fentitynumber = ? ");
            paramList.add(entityNumber);
        }

        if (WfUtils.isNotEmpty(typeId)) {
            sql.append(" and a.ftype = ? ");
            paramList.add(typeId);
        }

        if (WfUtils.isNotEmpty(readstate)) {
            sql.append(" and c.freadstate = ? ");
            paramList.add(readstate);
        }

        // A left join keeps messages that have no language row for the current language. The
        // language code is written into the SQL as a quoted literal.
        sql.append(" left join t_wf_message_l b on a.fid = b.fid and b.flocaleid = ").append("'").append(lang).append("' ");

        // The filter fragment is appended after the join and again after the where clause.
        // wrapSqlParams adds its values to paramList each time, so both copies have parameters.
        if (StringUtils.isNotBlank(filterSql.get("sqlFilters"))) {
            sql.append(wrapSqlParams(filterSql.get("sqlFilters"), paramList));
        }

        sql.append(" where c.freceiverid = ? ");
        paramList.add(Long.valueOf(userId));

        if (StringUtils.isNotEmpty(entityNumber)) {
            sql.append(" and a.fentitynumber = ? ");
            paramList.add(entityNumber);
        }

        if (WfUtils.isNotEmpty(typeId)) {
            sql.append(" and a.ftype = ? ");
            paramList.add(typeId);
        }

        if (WfUtils.isNotEmpty(readstate)) {
            sql.append(" and c.freadstate = ? ");
            paramList.add(readstate);
        }

        if (StringUtils.isNotBlank(filterSql.get("sqlFilters"))) {
            sql.append(wrapSqlParams(filterSql.get("sqlFilters"), paramList));
        }

        if (WfUtils.isNotEmpty(orderby)) {
            // The caller's order is followed by a.fid desc, so rows with equal sort values keep a
            // stable order between pages.
            sql.append(" order by ").append(orderby).append(", a.fid desc;");
        } else {
            sql.append(" order by a.fcreatedate desc, a.fid desc;");
        }

        Map<String, Object> m = new HashMap<String, Object>();
        m.put("sql", sql.toString());
        m.put("params", paramList);
        return m;
    }

    /**
     * Reads only the receiver table a and its language table b. Title, content summary, tag and
     * sender name come from the fields that saveMsgReceiversData copied onto each receiver.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> getJoinQueryDataSqlNew(int start, int limit, String userId, String entityNumber, Long typeId,
        String readstate, Map<String, Map<String, List<Object>>> filterSql, String orderby) {
        List<Object> paramList = new ArrayList<Object>();
        String lang = RequestContext.get().getLang().toString();
        String titleSQL = WfMultiLangUtils.getGeneralLangSQL("wf_msg_receiver", "a", "b", FTITLE, TITLE, TITLE);
        String contentSummarySQL = WfMultiLangUtils.getGeneralLangSQL("wf_msg_receiver", "a", "b", "fcontent_summary",
            "content_summary", "content_summary");
        String tagSQL = WfMultiLangUtils.getGeneralLangSQL("wf_msg_receiver", "a", "b", "ftag", "tag", "tag");
        String senderNameSQL =
            WfMultiLangUtils.getGeneralLangSQL("wf_msg_receiver", "a", "b", "fsendername", SENDERNAME, SENDERNAME);
        StringBuilder sql = new StringBuilder("select ").append(limit == 0 ? "" : "top " + (start + limit));
        sql.append(
            " a.fmessageid id, a.ftype type, a.fcreatedate createdate, a.fsender sender, a.fentitynumber entitynumber, a.fbizdataid bizdataid, a.freadstate readstate, a.fconfig config,a.fcontenturl contenturl, ");
        sql.append(titleSQL).append(", ").append(contentSummarySQL).append(", ").append(tagSQL).append(", ").append(senderNameSQL);

        sql.append(" from t_wf_msgreceiver a ");
        // b is keyed by the receiver row id, fid, not by the message id.
        sql.append(" left join t_wf_msgreceiver_l b on b.fid = a.fid and b.flocaleid = ").append("'").append(lang).append("' ");
        sql.append(" where a.freceiverid = ? ");
        paramList.add(Long.valueOf(userId));

        if (StringUtils.isNotEmpty(entityNumber)) {
            sql.append(" and a.fentitynumber = ? ");
            paramList.add(entityNumber);
        }

        if (WfUtils.isNotEmpty(typeId)) {
            sql.append(" and a.ftype = ? ");
            paramList.add(typeId);
        }

        if (WfUtils.isNotEmpty(readstate)) {
            sql.append(" and a.freadstate = ? ");
            paramList.add(readstate);
        }

        if (StringUtils.isNotBlank(filterSql.get("sqlFilters"))) {
            // wrapNewSqlParams renames a.fid to a.fmessageid, and "c." becomes "a." because the
            // receiver alias here is a. For example, "and c.freadstate = ?" becomes "and
            // a.freadstate = ?". The replace works on plain substrings.
            String str = wrapNewSqlParams(filterSql.get("sqlFilters"), paramList);
            str = str.replace("c.", "a.");
            sql.append(str);
        }

        if (WfUtils.isNotEmpty(orderby)) {
            // The tie-breaker is fmessageid, which the select exposes as id.
            sql.append(" order by ").append(orderby).append(", a.fmessageid desc;");
        } else {
            sql.append(" order by a.fcreatedate desc, a.fmessageid desc;");
        }

        Map<String, Object> m = new HashMap<String, Object>();
        m.put("sql", sql.toString());
        m.put("params", paramList);
        return m;
    }

    /**
     * Count counterpart of getJoinQueryDataSql with the same conditions. The language table is
     * inner-joined only when filters are present, and a null filterSql is allowed here.
     */
    private static Map<String, Object> getJoinQueryCountSql(String userId, String entityNumber, Long typeId, String readstate,
        Map<String, Map<String, List<Object>>> filterSql) {
        List<Object> paramList = new ArrayList<Object>();
        StringBuilder sql = new StringBuilder();
        sql.append("select count(1) count from t_wf_msgreceiver c ");
        sql.append("inner join t_wf_message a on c.fmessageid = a.fid and c.freceiverid = ? ");
        paramList.add(Long.valueOf(userId));

        if (WfUtils.isNotEmpty(entityNumber)) {
            sql.append(" and a.fentitynumber = ? ");
            paramList.add(entityNumber);
        }

        if (WfUtils.isNotEmpty(typeId)) {
            sql.append(" and a.ftype = ? ");
            paramList.add(typeId);
        }

        if (WfUtils.isNotEmpty(readstate)) {
            sql.append(" and c.freadstate = ? ");
            paramList.add(readstate);
        }

        if (filterSql != null && StringUtils.isNotBlank(filterSql.get("sqlFilters"))) {
            sql.append(" inner join t_wf_message_l b on a.fid = b.fid and b.flocaleid = ");
            sql.append("'").append(RequestContext.get().getLang().toString()).append("' ");
            sql.append(wrapSqlParams(filterSql.get("sqlFilters"), paramList));
        }

        sql.append(" where c.freceiverid = ? ");
        paramList.add(Long.valueOf(userId));

        if (WfUtils.isNotEmpty(entityNumber)) {
            sql.append(" and a.fentitynumber = ? ");
            paramList.add(entityNumber);
        }

        if (WfUtils.isNotEmpty(typeId)) {
            sql.append(" and a.ftype = ? ");
            paramList.add(typeId);
        }

        if (WfUtils.isNotEmpty(readstate)) {
            sql.append(" and c.freadstate = ? ");
            paramList.add(readstate);
        }

        // The fragment is added a second time in the where clause, with its values added to
        // paramList again.
        if (filterSql != null && StringUtils.isNotBlank(filterSql.get("sqlFilters"))) {
            sql.append(wrapSqlParams(filterSql.get("sqlFilters"), paramList));
        }
        sql.append(";");

        Map<String, Object> m = new HashMap<String, Object>();
        m.put("sql", sql.toString());
        m.put("params", paramList);
        return m;
    }

    /**
     * Counts from the receiver table alone. When filters exist, wrapNewSqlParams runs twice. The
     * first call rewrites the map key in place, so the second call finds the a.fmessageid form and
     * adds the same values once more for the where-clause copy.
     */
    private static Map<String, Object> getJoinQueryCountSqlNew(String userId, String entityNumber, Long typeId, String readstate,
        Map<String, Map<String, List<Object>>> filterSql) {
        List<Object> paramList = new ArrayList<Object>();
        StringBuilder sql = new StringBuilder();

        sql.append("select count(1) count from t_wf_msgreceiver a ");

        if (filterSql != null && StringUtils.isNotBlank(filterSql.get("sqlFilters"))) {
            sql.append(" inner join t_wf_msgreceiver_l b on a.fid = b.fid and b.flocaleid = ");
            sql.append("'").append(RequestContext.get().getLang().toString()).append("' ");
            String str = wrapNewSqlParams(filterSql.get("sqlFilters"), paramList);
            str = str.replace("c.", "a.");
            sql.append(str);
        }

        sql.append(" where a.freceiverid = ? ");
        paramList.add(Long.valueOf(userId));

        if (WfUtils.isNotEmpty(entityNumber)) {
            sql.append(" and a.fentitynumber = ? ");
            paramList.add(entityNumber);
        }

        if (WfUtils.isNotEmpty(typeId)) {
            sql.append(" and a.ftype = ? ");
            paramList.add(typeId);
        }

        if (WfUtils.isNotEmpty(readstate)) {
            sql.append(" and a.freadstate = ? ");
            paramList.add(readstate);
        }

        if (filterSql != null && StringUtils.isNotBlank(filterSql.get("sqlFilters"))) {
            String str = wrapNewSqlParams(filterSql.get("sqlFilters"), paramList);
            str = str.replace("c.", "a.");
            sql.append(str);
        }
        sql.append(";");

        Map<String, Object> m = new HashMap<String, Object>();
        m.put("sql", sql.toString());
        m.put("params", paramList);
        return m;
    }

    /**
     * Adds each key's values to paramList and returns the key visited last. The returned text and
     * the added parameters line up when the map has one entry.
     */
    @SuppressWarnings("unchecked")
    private static String wrapSqlParams(Map<String, List<Object>> filterSql, List<Object> paramList) {
        Set<String> keys = filterSql.keySet();
        String sql = "";

        for (String s : keys) {
            sql = s;
            paramList.addAll(filterSql.get(sql));
        }
        return sql;
    }

    /**
     * Works like wrapSqlParams, but also rewrites the caller's map. The key containing a.fid is
     * replaced by its a.fmessageid form carrying the same values, so the next call on this map
     * sees only the rewritten key.
     */
    @SuppressWarnings("unchecked")
    private static String wrapNewSqlParams(Map<String, List<Object>> filterSql, List<Object> paramList) {
        Set<String> keys = filterSql.keySet();
        String sql = "";

        for (String s : keys) {
            sql = s;
            paramList.addAll(filterSql.get(sql));

            // 接收表中消息ID字段为fmessageid，替换条件并更新过滤键
            if (s.contains("a.fid")) {
                sql = s.replaceAll("a.fid", "a.fmessageid");
                List<Object> v = filterSql.remove(s);
                filterSql.put(sql, v);
            }
        }
        return sql;
    }

    /**
     * Sums SMS usage over every account of the current tenant and returns it as both total and
     * success. An account counts only when its hiSmsNumberCalculate repair task is FINISHED and
     * none of the three msg.sms creation-date properties is set. It then adds the number from the
     * wf_smsusingquantity row with the latest permitEndDate.
     */
    public static SmsUsingQuantities getSmsUsingQuantitySummary() {
        Long totalSum = 0L;
        Long failSum = 0L;

        // Built with zeros here. Its total and success fields are overwritten with the final sum
        // at the end.
        SmsUsingQuantities smsUsingQuantities = new SmsUsingQuantities(totalSum, failSum, totalSum - failSum);

        // The caller's context is kept so the finally block can put it back after the per-account
        // contexts.
        RequestContext contextCopy = RequestContext.get();
        try {
            String tenantId = RequestContext.get().getTenantId();
            List<Account> accounts = AccountUtils.getAllAccounts(tenantId);
            for (Account account : accounts) {
                // A fresh RequestContext is created for each account and given that account's id
                // and tenant id before its queries run.
                RequestContext context = RequestContext.create();
                context.setAccountId(account.getAccountId());
                context.setTenantId(account.getTenantId());

                try {
                    QFilter q1 = new QFilter("number", "=", "hiSmsNumberCalculate");
                    DynamicObjectCollection repairtaskCl =
                        QueryServiceHelper.query("wf_repairtask", "id,state", new QFilter[] {q1});
                    // An account with no hiSmsNumberCalculate repair task adds nothing.
                    if (WfUtils.isEmptyForCollection(repairtaskCl)) {
                        continue;
                    }

                    Object msgObj =
                        MessageServiceUtil.getConfigCenterProperty(MESSAGE, "msg.sms.msgcreatedate");
                    Object hiMsgObj =
                        MessageServiceUtil.getConfigCenterProperty(MESSAGE, "msg.sms.himsgcreatedate");
                    Object failMsgObj =
                        MessageServiceUtil.getConfigCenterProperty(MESSAGE, "msg.sms.failmsgcreatedate");

                    // 修复任务已完成且上述三个配置项目都未配置时，读取短信使用数量
                    if ("FINISHED".equals(repairtaskCl.get(0).getString("state")) && msgObj == null && hiMsgObj == null
                        && failMsgObj == null) {

                        DynamicObjectCollection cl =
                            QueryServiceHelper.query("wf_smsusingquantity", "id, smsNumber, permitEndDate", null, "permitEndDate desc", 1);

                        if (WfUtils.isNotEmptyForCollection(cl)) {
                            String smsNumber = cl.get(0).getString("smsNumber");
                            try {
                                // Values with the prefix go through Encrypters.decode before
                                // parsing; others are parsed as is. An empty result adds 0.
                                smsNumber = smsNumber.startsWith("d@f*g:") ? Encrypters.decode(smsNumber) : smsNumber;
                                totalSum =
                                    totalSum + (WfUtils.isNotEmpty(smsNumber) ? Long.parseLong(smsNumber) : 0);
                            } catch (Exception e) {
                                logger.error("getSmsUsingQuantitySummary is error, errorinfo is : "
                                    + "短信使用数量被破坏，解密失败，默认给0");
                            }
                        }
                    }
                } catch (Exception e) {
                    logger.error("smsUsingQuantitySummary-" + WfUtils.getExceptionStacktrace(e));
                }
            }
        } finally {
            // The caller's saved context is set back even when the loop throws.
            RequestContext.create();
            RequestContext.set(contextCopy);
        }

        smsUsingQuantities.setTotalSum(totalSum);
        smsUsingQuantities.setSuccessSum(totalSum);
        return smsUsingQuantities;
    }

    /**
     * Rebuilds a MessageInfo from a stored message row. The user list is empty, and sendTime comes
     * from createdate. Params are restored only from config that is neither empty nor "{}".
     * Attachment data is downloaded when those params contain attachmentUrls.
     */
    public static MessageInfo db2MessageInfoConverter(DynamicObject message) {
        MessageInfo messageInfo = new MessageInfo();

        messageInfo.setId(message.getLong("id"));
        messageInfo.setMessageTitle(message.getLocaleString(TITLE));
        messageInfo.setMessageContent(message.getLocaleString(CONTENT));
        messageInfo.setUserIds(new ArrayList<Long>());// 接收人设置为空列表

        messageInfo.setSenderId(message.getLong(SENDER));
        messageInfo.setMessageSenderName(message.getLocaleString(SENDERNAME));
        messageInfo.setNotifyType(message.getString(CHANNELS));

        String config = message.getString("config");
        if (WfUtils.isNotEmpty(config) && !"{}".equals(config)) {
            @SuppressWarnings("unchecked")
            Map<String, Object> param = (Map<String, Object>)SerializationUtils.fromJsonString(config, Map.class);
            messageInfo.setParams(param);

            // 关于附件
            if (param.containsKey("attachmentUrls")) {
                MessageAttachmentUtils.downloadAttachmentData(messageInfo);
            }
        }

        messageInfo.setSendTime(message.getDate("createdate"));
        messageInfo.setType(message.getString("type"));
        messageInfo.setContentUrl(message.getString(CONTENTURL));
        messageInfo.setMobContentUrl(message.getString(MOBCONTENTURL));
        messageInfo.setEntityNumber(message.getString(ENTITYNUMBER));
        messageInfo.setOperation(message.getString(OPENATION));
        messageInfo.setBizDataId(message.getLong(BIZDATAID));
        messageInfo.setMessageTag(message.getLocaleString("tag"));
        messageInfo.setSource(message.getString("source"));
        messageInfo.setTplScene(message.getString("tplscene"));
        messageInfo.setToAll(message.getBoolean(TOALL));
        return messageInfo;
    }

}
