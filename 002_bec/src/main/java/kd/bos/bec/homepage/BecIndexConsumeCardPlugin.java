/*
 * Fills the event home page card with three job counts: consumed, completed and failed.
 * refreshData picks the data source. It uses the evt_jobstatistics entity when the configured
 * statistics month is earlier than the month of the oldest job record; otherwise it counts rows of
 * t_evt_jobrecord directly. Clicking one of the three count labels opens the evt_job list under a
 * matching filter scheme, and the vector control recomputes the counts.
 */
package kd.bos.bec.homepage;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.engine.WfConfigurationUtil;

/**
 * 事件首页消费统计卡片插件
 */
public class BecIndexConsumeCardPlugin extends AbstractBecIndexPlugin {
    /**
     * These keys link getCount's map to setCardByStatisticsTable.
     */
    private static final String FAILED_EVENT_COUNT = "failedEventCount";
    private static final String COMPLETED_EVENT_COUNT = "completedEventCount";
    private static final String CONSUMED_EVENT_COUNT = "consumedEventCount";
    protected static final String VECTORAP1 = "vectorap1";
    private static final String LABELAP7 = "labelap7";
    private static final String LABELAP6 = "labelap6";
    private static final String LABELAP5 = "labelap5";
    /**
     * 已消费：查看已消费事件列表
     */
    private static String consumedSchemaId = "0WIIP1G6/E1Z";
    /**
     * 已完成：查看已完成事件列表
     */
    private static String completedSchemaId = "0WIJBO+96PC/";
    /**
     * 失败：查看失败事件列表
     */
    private static String failedSchemaId = "0WJEDHTQTRGD";
    private static Log logger = LogFactory.getLog(BecIndexConsumeCardPlugin.class);


    @Override
    public void initialize() {
        // Registers the three count labels and the refresh vector; click dispatches on these same
        // keys.
        addClickListeners(LABELAP5, LABELAP6, LABELAP7, VECTORAP1);
    }

    @Override
    public void beforeBindData(EventObject e) {
        // 大概逻辑：首次进入，读取job表最早创建的时间，判断是否为统计修改之前，选择数据从那里查
        this.refreshData();
    }

    /**
     * 点击事件
     */
    @Override
    public void click(EventObject evt) {
        String appId = getView().getFormShowParameter().getAppId();
        // The params of the menu found under a fixed menu id for this app are merged last, so a
        // key in them replaces type, billFormId or appid.
        AppMenuInfo menu = AppMetadataCache.getAppMenuInfo(appId, "0QKZ4G/=4B/S");
        JSONObject parameter = new JSONObject();
        parameter.put(TYPE, LIST);
        parameter.put(BILL_FORM_ID, EVT_JOB);
        parameter.put(APPID, appId);
        IFormView view = this.getView();
        IFormView mainPageView = view.getMainView();
        // The app page view id is the app id joined to the main page id; showForm opens tabs
        // inside that view.
        String appPageID = appId + mainPageView.getPageId();
        IFormView appPageView = mainPageView.getViewNoPlugin(appPageID);
        if (Objects.nonNull(menu.getParams())) {
            JSONObject menuParamJson = JSONObject.parseObject(menu.getParams());
            parameter.putAll(menuParamJson);
        }

        Control ctl = (Control) evt.getSource();
        String key = ctl.getKey();
        switch (key) {
            case LABELAP5:
                showForm(consumedSchemaId, parameter, view, appPageView);
                break;
            case LABELAP6:
                showForm(completedSchemaId, parameter, view, appPageView);
                break;
            case LABELAP7:
                showForm(failedSchemaId, parameter, view, appPageView);
                break;
            // The vector control only recounts and opens no form.
            case VECTORAP1:
                // 重新读取
                refreshData();
                break;
            default:
                break;
        }
    }

    /**
     * 刷新加载数据
     */
    protected void refreshData() {
        // The first six characters of the config value are parsed as a yyyyMM integer and compared
        // with the oldest record's month in the same form, so a smaller number means an earlier
        // month. A missing config value or an empty job table (null oldest time) falls back to
        // counting job records.
        String handledYears = (String) WfConfigurationUtil.getConfigCenterVal(BEC_SCHEDULE_STATISTICS_MOMENT);
        Date oldestTime = getOldestTime();
        if (null != handledYears && null != oldestTime
                && Integer.parseInt(handledYears.substring(0, 6)) < Integer.parseInt(getYearsDateFormatToMonth().format(oldestTime))) {
            logger.info("通过统计表统计数据");
            setCardByStatisticsTable();
        } else {
            logger.info("通过jobrecord表统计数据");
            setCardByJobrecordTable();
        }
    }

    /**
     * 通过统计表设置界面
     */
    private void setCardByStatisticsTable() {
        // getCount always puts all three keys, so the get calls below cannot return null.
        Map<String, Integer> count = getCount();
        Label distributedLabe5 = this.getControl("labelap5");
        distributedLabe5.setText(count.get(CONSUMED_EVENT_COUNT).toString());
        Label distributedLabe6 = this.getControl("labelap6");
        distributedLabe6.setText(count.get(COMPLETED_EVENT_COUNT).toString());
        Label distributedLabe7 = this.getControl("labelap7");
        distributedLabe7.setText(count.get(FAILED_EVENT_COUNT).toString());
    }

    /**
     * 通过日志表设置界面
     */
    private void setCardByJobrecordTable() {
        // All three queries exclude the async-event-dispatch handler type. Consumed counts every
        // state, while completed and failed filter on fstate.
        String getConsumedEventQuerySQL = "select count(1) as count from  t_evt_jobrecord tej where fhandlertype != 'async-event-dispatch' ";
        String getFailedEventQuerySQL = "select count(1) as count from  t_evt_jobrecord tej where fhandlertype != 'async-event-dispatch' and fstate  = 'errored' ";
        String getCompletedEventQuerySQL = "select count(1) as count from  t_evt_jobrecord tej where fhandlertype != 'async-event-dispatch' and fstate  = 'completed' ";
        Long count5 = getEventCountFromSql(getConsumedEventQuerySQL);
        Long count6 = getEventCountFromSql(getCompletedEventQuerySQL);
        Long count7 = getEventCountFromSql(getFailedEventQuerySQL);
        Label distributedLabel5 = this.getControl("labelap5");
        distributedLabel5.setText(String.valueOf(count5));
        Label distributedLabel6 = this.getControl("labelap6");
        distributedLabel6.setText(String.valueOf(count6));
        Label distributedLabel7 = this.getControl("labelap7");
        distributedLabel7.setText(String.valueOf(count7));
    }

    /**
     * Returns 0 when the query yields no row or throws; if several rows came back, the last one
     * wins. The count column is cast to Long.
     */
    protected Long getEventCountFromSql(String sql) {
        Long count = 0L;
        try (
                DataSet ds = DB.queryDataSet("getAnyTypeCount", DBRoute.workflow, sql)) {
            Iterator<Row> iter = ds.iterator();
            while (iter.hasNext()) {
                Row row = iter.next();
                count = (Long) row.get("count");
            }
        } catch (Exception e) {
            logger.info("getAnyTypeCount方法数据查询失败，异常信息：" + e.getMessage());
        }
        return count;
    }

    /**
     * This static method hides the one in AbstractBecIndexPlugin with identical behaviour, so
     * refreshData resolves to this copy.
     */
    public static SimpleDateFormat getYearsDateFormatToMonth() {
        return new SimpleDateFormat("yyyyMM");
    }

    /**
     * 获取三种状态的计数
     */
    public Map<String, Integer> getCount() {
        int countForConsumed = 0;
        int countForCompleted = 0;
        int countForFailed = 0;

        QFilter qFilter = new QFilter(HANDLERTYPE, "is not null", null);
        DynamicObject[] configs = null;
        QFilter[] filters = {qFilter};
        configs = BusinessDataServiceHelper.load(EVT_JOBSTATISTICS, "id,jobcurrentcount,jobstate", filters);
        final Map<String, Integer> initDataMap = Maps.newHashMap();
        for (DynamicObject config : configs) {
            countForConsumed += config.getInt(JOBCURRENTCOUNT);
            switch (config.getString("jobstate")) {
                case "completed":
                    countForCompleted += config.getInt(JOBCURRENTCOUNT);
                    break;
                case "errored":
                    countForFailed += config.getInt(JOBCURRENTCOUNT);
                    break;
                default:
                    break;
            }
        }
        initDataMap.put(CONSUMED_EVENT_COUNT, countForConsumed);
        initDataMap.put(COMPLETED_EVENT_COUNT, countForCompleted);
        initDataMap.put(FAILED_EVENT_COUNT, countForFailed);
        return initDataMap;
    }



}
