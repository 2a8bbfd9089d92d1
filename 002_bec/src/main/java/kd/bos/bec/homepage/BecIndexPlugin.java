/*
 * Shows four job counts on a home page card, one per handler type, and opens a job list form when
 * a count label is clicked. Counts are loaded in beforeBindData and again when the refresh vector
 * is clicked, both through refreshData. refreshData compares a config-center value with the oldest
 * time from the parent class. The result decides whether counts come from evt_jobstatistics rows
 * loaded through BusinessDataServiceHelper or from count queries on t_evt_jobrecord. The
 * handler-type constants link each label to its count and its schema id.
 */
package kd.bos.bec.homepage;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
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

public class BecIndexPlugin extends AbstractBecIndexPlugin {

    /**
     * Control keys: the four labels each show one handler type's count and open its form, while
     * the vector only triggers a recount.
     */
    protected static final String VECTORAP1="vectorap1";
    protected static final String LABELAP4 = "labelap4";
    protected static final String LABELAP3 ="labelap3";
    protected static final String LABELAP2 = "labelap2";
    protected static final String LABELAP ="labelap";
    /**
     * Schema ids passed to showForm, paired one-to-one with LABELAP through LABELAP4 in click.
     */
    protected static String executePluginSchemaId="0WJF//18OM6R";
    protected static String sendMessageSchemaId="0WJEYHCA6QBD";
    protected static String executeOperationSchemaId="0WJEPJ+TDSGJ";
    protected static String triggerHttpApiSchemaId="0WJELBB8NECF";

    /**
     * Handler type values used both as filter values in the queries and as keys of the map
     * returned by getCount.
     */
    protected static final String TRIGGER_HTTP_API="trigger-http-api";
    protected static final String EVENT_EXECUTE_OPERATION="event-execute-operation";
    protected static final String EVENT_SEND_MESSAGE="event-send-message";
    protected static final String EVENT_EXECUTE_PLUGIN="event-execute-plugin";
    private static Log logger = LogFactory.getLog(BecIndexPlugin.class);



    @Override
    public void initialize() {
        // Registering these keys is what makes click receive events from the four labels and the
        // vector; a key left out here gets no click handling.
        addClickListeners(
                LABELAP,LABELAP2,LABELAP3,LABELAP4,VECTORAP1);
    }

    public void beforeBindData(EventObject e) {
        refreshData();
    }

    @Override
    public void click(EventObject evt) {
        // Builds the list-form parameters from a fixed menu id of the current app.
        String appId = this.getView().getFormShowParameter().getAppId();
        AppMenuInfo menu =
                AppMetadataCache.getAppMenuInfo(appId, "0QKZ4G/=4B/S");
        JSONObject parameter = new JSONObject();
        // The menu params are merged after these three entries, so a menu param with the same key
        // replaces the value set here.
        parameter.put("type", "list");
        parameter.put("billFormId", "evt_job");
        parameter.put("appid", appId);

        IFormView view = this.getView();
        IFormView mainPageView = view.getMainView();
        // The app page id is the app id followed by the main view's page id, and its view is
        // fetched without plugins.
        String appPageID = appId + mainPageView.getPageId();
        IFormView appPageView = mainPageView.getViewNoPlugin(appPageID);

        if (Objects.nonNull(menu.getParams())) {
            JSONObject menuParamJson =
                    JSONObject.parseObject(menu.getParams());
            parameter.putAll(menuParamJson);
        }


        //确定点击卡片的位置
        Control ctl = (Control) evt.getSource();
        String key = ctl.getKey();
        // Keys not listed here fall through the switch and do nothing.
        switch (key) {
            case LABELAP:
                showForm(this.executePluginSchemaId,parameter,view,appPageView);
                break;
            case LABELAP2:
                showForm(this.sendMessageSchemaId,parameter,view,appPageView);
                break;
            case LABELAP3:
                showForm(this.executeOperationSchemaId,parameter,view,appPageView);
                break;
            case LABELAP4:
                showForm(this.triggerHttpApiSchemaId,parameter,view,appPageView);
                break;
            case VECTORAP1:
                refreshData();
                break;
        }
    }



    protected void refreshData() {
       // Picks the data source by comparing the first six characters of the config value, as an
       // integer, with the oldest time formatted by the parent's month formatter. For example,
       // 202301 against 202305 reads the statistics table, and 202306 against 202305 reads
       // jobrecord. A missing config value or oldest time also falls to jobrecord. A config value
       // shorter than six characters makes substring throw.
       String handledYears =(String) WfConfigurationUtil.getConfigCenterVal("bec.schedule.statisticsmoment");
       Date oldestTime =this.getOldestTime();
       if(handledYears!=null&&
               null!=oldestTime&&
              Integer.parseInt(handledYears.substring(0,6))<Integer.parseInt(this.getYearsDateFormatToMonth().format(oldestTime))){
           logger.info("通过统计表统计数据");
           setCardByStatisticsTable();
       }else{
           logger.info("通过jobrecord表统计数据");
           setCardByJobrecordTable();
       }
    }


    private void setCardByStatisticsTable() {
        // getCount always fills all four keys, with 0 when no rows match, so none of the toString
        // calls below gets null.
        Map<String,Integer> count= getCount();
        Label distributedLabel = (Label) this.getControl(LABELAP);
        distributedLabel.setText(count.get(EVENT_EXECUTE_PLUGIN).toString());

        Label distributedLabel2 = (Label) this.getControl(LABELAP2);
        distributedLabel2.setText(count.get(EVENT_SEND_MESSAGE).toString());

        Label distributedLabel3 = (Label) this.getControl(LABELAP3);
        distributedLabel3.setText(count.get(EVENT_EXECUTE_OPERATION).toString());

        Label distributedLabel4 = (Label) this.getControl(LABELAP4);
        distributedLabel4.setText(count.get(TRIGGER_HTTP_API).toString());
    }



    private void setCardByJobrecordTable() {
       // Each call runs its own query; a failed query leaves that label at 0 instead of stopping
       // the others.
       Long count1= this.getAnyTypeCount(EVENT_EXECUTE_PLUGIN);
        Long count2 = this.getAnyTypeCount(EVENT_SEND_MESSAGE);
        Long count3 = this.getAnyTypeCount(EVENT_EXECUTE_OPERATION);
        Long count4= this.getAnyTypeCount(TRIGGER_HTTP_API);
        Long count5 = this.getConsumedEventCount();
        Label distributedLabel = (Label) this.getControl(LABELAP);
        distributedLabel.setText(String.valueOf(count1));
        Label distributedLabel2 = (Label) this.getControl(LABELAP2);
        distributedLabel2.setText(String.valueOf(count2));
        Label distributedLabel3 = (Label) this.getControl(LABELAP3);
        distributedLabel3.setText(String.valueOf(count3));
        Label distributedLabel4 = (Label) this.getControl(LABELAP4);
        distributedLabel4.setText(String.valueOf(count4));
    }
    /**
     * Runs the parent's SQL with handlertype as its single parameter and returns the count column
     * of the last row read. When there are no rows or an exception occurs, it returns 0 and only
     * logs the failure.
     */
    protected Long getAnyTypeCount(String handlertype){
        Long count=0L;
        Object[] params=new Object[]{handlertype};
        try (DataSet ds = DB.queryDataSet("getAnyTypeCount",DBRoute.workflow, getQuerySQLForAnyTypes(), params)) {
            Iterator<Row> iter=ds.iterator();
            while(iter.hasNext()){
                Row row=iter.next();
                count=(Long)row.get("count");
            }
        } catch (Exception e) {
            logger.info("getAnyTypeCount方法数据查询失败，异常信息："+e.getMessage());
        }
        return count;
    }

    protected Long getConsumedEventCount(){
        // Counts every jobrecord row whose handler type is not async-event-dispatch, using the
        // same fallback to 0 on failure.
        String getQuerySQL="select count(1) as count from  t_evt_jobrecord tej where fhandlertype != 'async-event-dispatch' ";
        Long count=0L;
        try (DataSet ds = DB.queryDataSet("getAnyTypeCount",DBRoute.workflow, getQuerySQL)) {
            Iterator<Row> iter=ds.iterator();
            while(iter.hasNext()){
                Row row=iter.next();
                count=(Long)row.get("count");
            }
        } catch (Exception e) {
            logger.info("getAnyTypeCount方法数据查询失败，异常信息："+e.getMessage());
        }
        return count;
    }

    /**
     * Sums jobcurrentcount for each of the four handler types across all evt_jobstatistics rows
     * with that type. For example, two plugin rows holding 3 and 5 give 8.
     */
    public Map<String,Integer> getCount(){
        List<String> type=new ArrayList<>();
        type.add(EVENT_EXECUTE_PLUGIN);
        type.add(EVENT_SEND_MESSAGE);
        type.add(EVENT_EXECUTE_OPERATION);
        type.add(TRIGGER_HTTP_API);

        int countForPlugin=0;
        int countForMessage=0;
        int countForOperation=0;
        int countForApi=0;


        QFilter qFilter1 = new QFilter("handlertype", "in", type);
        DynamicObject[] configs = null;
        QFilter[] filters = { qFilter1 };

        configs = BusinessDataServiceHelper.load("evt_jobstatistics", "id,jobcurrentcount,handlertype", filters);
        Map<String,Integer>initDataMap= Maps.newHashMap();
        for (DynamicObject config : configs) {
            switch (config.getString("handlertype")) {
                case EVENT_EXECUTE_PLUGIN:
                    countForPlugin+=config.getInt("jobcurrentcount");
                    break;
                case EVENT_SEND_MESSAGE:
                    countForMessage+=config.getInt("jobcurrentcount");
                    break;
                case EVENT_EXECUTE_OPERATION:
                    countForOperation+=config.getInt("jobcurrentcount");
                    break;
                case TRIGGER_HTTP_API:
                    // Other handler types cannot appear here, because the filter only admits the
                    // four in the list.
                    countForApi+=config.getInt("jobcurrentcount");
            }
        }

        initDataMap.put(EVENT_EXECUTE_PLUGIN,countForPlugin);
        initDataMap.put(EVENT_SEND_MESSAGE,countForMessage);
        initDataMap.put(EVENT_EXECUTE_OPERATION,countForOperation);
        initDataMap.put(TRIGGER_HTTP_API,countForApi);
        return initDataMap;
    }


}
