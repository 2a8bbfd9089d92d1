/*
 * Reacts to event-center events by sending a platform message, and supplies the recipients and
 * bill links the event center asks for. handleEvent branches on event type. An EntityEvent loads
 * the bill for its first business key, reads the event's name from the workflow database and
 * messages the bill's creator and modifier. Any other event messages two users found by phone.
 * calcUserIds and calculateUserIds resolve recipients by phone, and calculateUserIds keys one
 * shared list by each business key; buildUrl and buildBillUrl turn business keys into bill links
 * through the message center, buildUrl for the first key and buildBillUrl for each key.
 */
package kd.bos.workflow.testing;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.JsonEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.message.service.impl.MessageCenterServiceImpl;

/**
 * 事件中心测试 - 执行插件
 */
public class BecExecutePlugin implements IEventServicePlugin {
    
    /**
     * Field read from the first element of a JsonEvent's JSON-array source; it is also used as the
     * map key when that element has no such field.
     */
    private static final String BUSINESSKEY = "businesskey";
    private static final String BOS_USER = "bos_user";
    private static final String BOS_WF_UNITTEST = "bos-wf-unittest";
    private static final String PHONE = "phone";
    /**
     * Column names of the event query, reused as the keys of valMap.
     */
    private static final String FNAME = "fname";
    private static final String FCREATER = "fcreater";

    private static Log logger = LogFactory.getLog(BecExecutePlugin.class);
    @Override
    public Object handleEvent(KDBizEvent evt) {
        if (evt instanceof EntityEvent) {
            //调试到这，就可以获取到单据的主键、以及业务实体标识。
            String businesskey = ((EntityEvent) evt).getBusinesskeys().get(0);
            String entityNumber = ((EntityEvent) evt).getEntityNumber();
            // The loaded bill supplies billno, creator and modifier for the message below.
            DynamicObject bill = BusinessDataServiceHelper.loadSingle(businesskey, entityNumber);
            Long evtID = evt.getEventId();
            Object[] evtIDs = {evtID};
            // Joins the event row with its localized row to get the event's display name; the
            // single parameter is the event id.
            String sql = " SELECT b.fname,a.fcreater FROM t_evt_event a " +
                "LEFT JOIN t_evt_event_l b ON a.FID = b.FID " +
                "WHERE a.FID= ?";
            DataSet ds = DB.queryDataSet("bec.executePlugin", DBRoute.workflow, sql, evtIDs);
            Iterator<Row> iter = ds.iterator();
            Map<Object, Object> valMap = new HashMap<>();
            // Each row overwrites the previous values, so the last row wins; with no rows valMap
            // stays empty and the name later formats as "null".
            while (iter.hasNext()) {
                Row r = iter.next();
                String fname = r.getString(FNAME);
                Long fcreater = r.getLong(FCREATER);
                valMap.put(FNAME, fname);
                valMap.put(FCREATER, fcreater);
            }
            // The DataSet is closed before the message is built; everything needed from it is
            // already in valMap.
            ds.close();
            // 发送消息给单据创建人和修改人
            MessageInfo info = new MessageInfo();
            info.setTitle(ResManager.loadKDString("事件中心插件测试", "BecExecutePlugin_1", BOS_WF_UNITTEST, new Object[0]));
            StringBuilder sb = new StringBuilder();
            // Content lines are separated by HTML breaks, e.g. "EntityNumber:X<br />BillNo:Y<br
            // />Businesskey:Z<br />" followed by the success sentence.
            sb.append("EntityNumber:").append(entityNumber)
                .append("<br />");
            sb.append("BillNo:").append(bill.get("billno"))
                .append("<br />");
            sb.append("Businesskey:").append(businesskey)
                .append("<br />");
            // BecExecutePlugin_2=%s事件，执行插件成功。
            sb.append(String.format(ResManager.loadKDString("%s事件，执行插件成功。", "BecExecutePlugin_2", BOS_WF_UNITTEST, new Object[0]), valMap.get(FNAME)));
            info.setContent(sb.toString());
            List<Long> userIds = new ArrayList<>();

            //先保存单据创建人
            DynamicObject creator = (DynamicObject) bill.get("creator");
            // creator and modifier are reference fields loaded as DynamicObjects whose id is cast
            // to Long.
            Long creatorId = (Long) creator.get("id");
            DynamicObject modifier = (DynamicObject) bill.get("modifier");
            Long modifierId = (Long) modifier.get("id");
            // Both ids are added without a check, so when one user created and last modified the
            // bill, the list holds that id twice.
            userIds.add(creatorId);
            userIds.add(modifierId);


            info.setUserIds(userIds);
            info.setType("message");
            info.setEntityNumber(entityNumber);
            // The tag carries an English value and a Simplified Chinese value; the Chinese value
            // comes from the resource bundle.
            ILocaleString messageTag = new LocaleString();
            messageTag.setLocaleValue_en("bec");
            messageTag.setLocaleValue_zh_CN(ResManager.loadKDString("事件中心", "BecExecutePlugin_3", BOS_WF_UNITTEST, new Object[0]));
            info.setMessageTag(messageTag);
            info.setNotifyType("yunzhijia");
            MessageCenterServiceHelper.sendMessage(info);
            // After the send call, 1 is returned.
            return 1;
        }
        // 发给特定人员
        List<Long> userIds = new ArrayList<>();
        // Non-entity events go to two users looked up in bos_user by phone; each loadSingle call
        // with the "id" selector returns one record for its filter.
        QFilter[] selectValueFilters = new QFilter[]{new QFilter(PHONE, "=", "13900000001")};
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(BOS_USER, "id", selectValueFilters);
        // The primary key is turned into text and parsed, which yields a Long whatever numeric
        // type getPkValue returns.
        userIds.add(Long.valueOf(String.valueOf(dynamicObject.getPkValue())));

        QFilter[] selectValueFilters2 = new QFilter[]{new QFilter(PHONE, "=", "13900000002")};
        DynamicObject dynamicObject2 = BusinessDataServiceHelper.loadSingle(BOS_USER, "id", selectValueFilters2);
        userIds.add(Long.valueOf(String.valueOf(dynamicObject2.getPkValue())));

        MessageInfo info = new MessageInfo();
        info.setTitle(ResManager.loadKDString("事件中心插件测试", "BecExecutePlugin_1", BOS_WF_UNITTEST, new Object[0]));
        StringBuilder sb = new StringBuilder();
        // Only the event number is available here, so it takes the place of the entity number; no
        // bill is loaded.
        sb.append("EntityNumber:").append(evt.getEventNumber());
        sb.append(ResManager.loadKDString("事件，执行插件成功。", "BecExecutePlugin_4", BOS_WF_UNITTEST, new Object[0]));
        info.setContent(sb.toString());

        info.setUserIds(userIds);
        info.setType("message");

        ILocaleString messageTag = new LocaleString();
        messageTag.setLocaleValue_en("bec");
        messageTag.setLocaleValue_zh_CN(ResManager.loadKDString("事件中心", "BecExecutePlugin_3", BOS_WF_UNITTEST, new Object[0]));
        info.setMessageTag(messageTag);
        info.setNotifyType("yunzhijia");
        MessageCenterServiceHelper.sendMessage(info);
        return 1;
    }

    /**
     * 发送给特定的人员。测试流程或自定义
     */
    @Override
    public List<Long> calcUserIds(KDBizEvent evt) {
        // Returns a one-element list holding the user whose phone matches the filter; the event is
        // not consulted.
        List<Long> userIds = new ArrayList<Long>();
        QFilter[] selectValueFilters = new QFilter[]{new QFilter(PHONE, "=", "13900000001")};
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(BOS_USER, "id", selectValueFilters);
        userIds.add(Long.valueOf(String.valueOf(dynamicObject.getPkValue())));
        return userIds;
    }

    @Override
    public Map<String, List<Long>> calculateUserIds(KDBizEvent evt) {
        List<Long> userIds = new ArrayList<Long>();
        QFilter[] selectValueFilters = new QFilter[]{new QFilter(PHONE, "=", "13900000001")};
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(BOS_USER, "id", selectValueFilters);
        userIds.add(Long.valueOf(String.valueOf(dynamicObject.getPkValue())));

        QFilter[] selectValueFilters2 = new QFilter[]{new QFilter(PHONE, "=", "13900000002")};
        DynamicObject dynamicObject2 = BusinessDataServiceHelper.loadSingle(BOS_USER, "id", selectValueFilters2);
        userIds.add(Long.valueOf(String.valueOf(dynamicObject2.getPkValue())));

        // Every business key maps to the same list instance, so a change to the list made through
        // one key shows under all of them.
        Map<String, List<Long>> mapUserIds = new HashMap<String, List<Long>>();
        if (evt instanceof EntityEvent) {
            List<String> businesskeys = ((EntityEvent) evt).getBusinesskeys();
            for (String businesskey : businesskeys) {
                mapUserIds.put(businesskey, userIds);
            }
            return mapUserIds;
        }
        // Any event that is not an EntityEvent is cast to JsonEvent, so other event types fail
        // here.
        JsonEvent jsonEvent = (JsonEvent) evt;
        String source = jsonEvent.getSource();
        if (WfUtils.isNotEmpty(source)) {
            // The source must be a JSON array whose first element is an object; only that
            // element's businesskey field is read.
            JSONArray arr = (JSONArray) JSON.parse(source);
            String businesskeyText = arr.getJSONObject(0).getString(BUSINESSKEY);
            // Without a businesskey field, the recipients are stored under the literal key
            // "businesskey".
            if (businesskeyText == null) {
                mapUserIds.put(BUSINESSKEY, userIds);
            }

            String[] businesskeyArray = new String[0];
            // A comma-separated value such as "101,102" gives two entries, each mapped to the
            // shared list; blank text leaves the array empty, so the returned map can be empty.
            if (businesskeyText != null && StringUtils.isNotBlank(businesskeyText)) {
                businesskeyArray = businesskeyText.split(",");
            }
            for (String businesskey : businesskeyArray) {
                mapUserIds.put(businesskey, userIds);
            }
            return mapUserIds;
        }
        // Null is returned only for a JsonEvent with an empty source.
        return null;
    }

    /**
     * 自定义链接内容
     */
    @Override
    public String buildUrl(KDBizEvent evt) {
        // Expects an EntityEvent; the mobile form id is the entity number plus "_mob", e.g.
        // "er_tripreqbill" becomes "er_tripreqbill_mob".
        String formId = ((EntityEvent) evt).getEntityNumber();
        String mobFormId = formId + "_mob";
        String businesskey = ((EntityEvent) evt).getBusinesskeys().get(0);
        // Only the first key is linked; Long.valueOf throws NumberFormatException if the key is
        // not numeric.
        Long pkid = Long.valueOf(businesskey);
        Map<String, Object> builMessageUrl = MessageCenterServiceHelper.builMessageUrl(formId, mobFormId, pkid, null);
        // The helper returns a map, and the link itself is under "data".
        String url = (String) builMessageUrl.get("data");
        logger.info("buildUrl方法返回的链接为：" + url);

        return url;
    }

    /**
     * Builds one link for each business key, keyed by that key, for either event type.
     */
    public Map<String, String> buildBillUrl(KDBizEvent evt) {
        Map<String, String> mapBillUrl = new HashMap<String, String>();
        if (evt instanceof EntityEvent) {
            //调试到这，就可以获取到单据的主键、以及业务实体标识。业务可在这格式化链接地址。
            String formId = ((EntityEvent) evt).getEntityNumber();
            String mobFormId = formId + "_mob";
            List<String> businesskeys = ((EntityEvent) evt).getBusinesskeys();
            for (String businesskey : businesskeys) {
                Long pkid = Long.valueOf(businesskey);
                // A new service instance is created for each key; entity events call
                // MessageCenterServiceImpl directly, while JSON events use
                // MessageCenterServiceHelper.
                MessageCenterServiceImpl messageCenterServiceImpl = new MessageCenterServiceImpl();
                Map<String, Object> builMessageUrl = messageCenterServiceImpl.builMessageUrl(formId, mobFormId, pkid, null);
                String url = (String) builMessageUrl.get("data");
                mapBillUrl.put(businesskey, url);
            }
        } else {
            JsonEvent jsonEvent = (JsonEvent) evt;
            String source = jsonEvent.getSource();
            if (WfUtils.isNotEmpty(source)) {
                JSONArray arr = (JSONArray) JSON.parse(source);
                String businesskeyText = arr.getJSONObject(0).getString(BUSINESSKEY);
                if (businesskeyText == null) {
                    // Without a businesskey field, a fixed sample link is stored under the key
                    // "businesskey".
                    mapBillUrl.put(BUSINESSKEY, "http://localhost:8080/ierp/integration/yzjShareOpen.do?formId=er_tripreqbill&mb_formId=er_tripreqbill_mob&pkId=1063711077491030001&accountId=202109161650");

                }
                String[] businesskeyArray = new String[0];
                if (businesskeyText != null && StringUtils.isNotBlank(businesskeyText)) {
                    businesskeyArray = businesskeyText.split(",");
                }
                for (String businesskey : businesskeyArray) {
                    // JSON events carry no entity number, so the form ids are fixed to
                    // er_tripreqbill and its mobile form.
                    Map<String, Object> builMessageUrl = MessageCenterServiceHelper.builMessageUrl("er_tripreqbill", "er_tripreqbill_mob", Long.valueOf(businesskey), null);
                    String url = (String) builMessageUrl.get("data");
                    mapBillUrl.put(businesskey, url);
                }
            }
        }
        // Logs the whole key-to-link map before returning it.
        logger.info("buildBillUrl方法返回的链接为：" + mapBillUrl.toString());
        return mapBillUrl;
    }
}
