/*
 * Looks up a workflow's asynchronous job records from a bill number or business key typed by the
 * user and lists them in an entry grid. On search, getBusinesskey finds the newest history process
 * instance matching the input and stores its instance id and definition id in the page cache.
 * getHistoryActInfo and getProcDefInfo read those cached ids, so they must run after it. Job
 * records are then fetched by the resolved business key, or by the raw input when no instance
 * matches, and written row by row with node names, process definition details and handler type
 * labels merged in. Clicking a row's result or schedule link opens a modal form that receives the
 * row's job id.
 */
package kd.bos.workflow.support.plugin;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.support.util.WfSupportUtil;

/**
 * 根据单号或业务主键查找流程异步消息记录。
 */
public class SearchWfJobrecordPlugin extends AbstractWorkflowPlugin implements HyperLinkClickListener {


    private static final Log logger = LogFactory.getLog(SearchWfJobrecordPlugin.class);
    private static final String BUTTON_SEARCH = "btnsearch";
    private static final String BUTTON_CLOSE = "btnclose";

    /**
     * Model field holding the user's input; it shares the value "key" with KEY, which is only a
     * key of the map built by getProcDefInfo.
     */
    private static final String SEARCH_KEY = "key";
    private static final String ENTRY_LOG = "entrylog";

    /**
     * PROCINSTID and PROCDEFID are page cache keys: getBusinesskey writes them, getHistoryActInfo
     * and getProcDefInfo read them, and searchJobrecords resets them first.
     */
    private static final String PROCINSTID = "procinstid";
    private static final String PROCDEFID = "procdefid";

    // procdef
    private static final String KEY = "key";
    /**
     * KEY, NAME and VERSION name entries of the map returned by getProcDefInfo, not model fields.
     */
    private static final String NAME = "name";
    private static final String VERSION = "version";

    private static final String NODENUM = "nodenum";
    private static final String NODENAME = "nodename";

    /**
     * DURATION, JOBID, HANDLERTYPE, SRCJOBID and ROOTJOBID act both as keys of each job record map
     * and as entry grid field names; JOBID is also the custom parameter name passed to forms
     * opened from a row.
     */
    private static final String DURATION = "duration";

    private static final String JOBID = "jobid";

    private static final String ENDTIME = "endtime";

    private static final String HANDLERTYPE = "handlertype";

    private static final String SRCJOBID = "srcjobid";
    private static final String ROOTJOBID = "rootjobid";


    @Override
    public void registerListener(EventObject e) {

        // 绑定消息日志的超链接
        EntryGrid entryGrid = this.getView().getControl(ENTRY_LOG);
        // Without this listener, clicks on the result and showsch link cells would not reach
        // hyperLinkClick.
        entryGrid.addHyperClickListener(this);

        addClickListeners(new String[]{BUTTON_SEARCH, BUTTON_CLOSE});

    }

    @Override
    public void click(EventObject evt) {
        // Both buttons arrive here, and the source control's key decides whether to search or
        // close the view.
        Control ctrl = (Control) evt.getSource();

        if (BUTTON_SEARCH.equals(ctrl.getKey())) {
            searchJobrecords();
        }
        if (BUTTON_CLOSE.equals(ctrl.getKey())) {
            getView().close();
        }
    }

    /**
     * 根据单号或业务主键检索流程实例和相关异步消息
     *
     */
    private void searchJobrecords() {
        // Clearing the cached ids stops a search that finds no instance from reusing the previous
        // search's ids, which would attach the old process's node names and definition to the new
        // rows.
        getPageCache().put(PROCINSTID, "");
        getPageCache().put(PROCDEFID, "");
        // Old rows are removed before the input is checked, so an empty input also leaves the grid
        // empty.
        getModel().deleteEntryData(ENTRY_LOG);

        Object key = this.getModel().getValue(SEARCH_KEY);
        if (WfUtils.isEmptyString(key)) {
            this.getView().showTipNotification(ResManager.loadKDString("请输入单号或业务主键。", "SearchWfJobrecordPlugin_1", "bos-wf-unittest",
                    new Object[0]));
            return;
        }
        // Besides returning the key, this call fills the page cache ids read by getHistoryActInfo
        // and getProcDefInfo below, so it must stay before them.
        String businesskey = this.getBusinesskey(key.toString());

        // When no instance matched, the input itself is used as the business key, so records can
        // still be found for a key that has no history instance.
        List<Map<String, String>> jobrecords = this.getJobrecordByBusinesskey(WfUtils.isEmpty(businesskey) ? key.toString() : businesskey);
        Map<String, String> hiActInfo = this.getHistoryActInfo();
        Map<String, String> procDefInfo = this.getProcDefInfo();
        Map<String, String> jobTypes = this.getJobTyps();

        if (WfUtils.isNotEmptyForCollection(jobrecords)) {
            int size = jobrecords.size();
            // Rows are created up front so that index i addresses the grid row matching
            // jobrecords.get(i).
            getModel().batchCreateNewEntryRow(ENTRY_LOG, size);
            for (int i = 0; i < size; i++) {
                Map<String, String> item = jobrecords.get(i);
                if (item != null) {
                    // Every row gets the same definition values; when no instance was found the
                    // map is empty and these fields receive null.
                    getModel().setValue("procnum", procDefInfo.get(KEY), i);
                    getModel().setValue("procname", procDefInfo.get(NAME), i);
                    getModel().setValue("procversion", procDefInfo.get(VERSION), i);

                    String elementId = item.get("elementid");
                    if (WfUtils.isNotEmpty(elementId)) {
                        getModel().setValue("nodenum", elementId, i);
                        // Element ids missing from the history activity map get an empty node
                        // name.
                        getModel().setValue("nodename", hiActInfo.get(elementId) != null ? hiActInfo.get(elementId) : "", i);
                    }
                    getModel().setValue("starttime", item.get("createdate"), i);
                    getModel().setValue("endtime", item.get("endtime"), i);
                    getModel().setValue("runat", WfSupportUtil.desensitizeIP(item.get("executor")), i);
                    getModel().setValue("traceid", item.get("roottraceno"), i);

                    String state = item.get("state");
                    getModel().setValue("jobstate", state, i);
                    // Only rows in state errored get the result link text that hyperLinkClick
                    // opens as the exception view.
                    if ("errored".equals(state)) {
                        getModel().setValue("result", ResManager.loadKDString("查看异常",
                                "SearchWfJobrecordPlugin_4", "bos-wf-unittest", new Object[0]), i);
                    }

                    String duration = item.get("duration");
                    getModel().setValue(DURATION, getSeconds(duration), i);
                    if (WfUtils.isNotEmpty(duration)) {
                        int d = Integer.parseInt(duration);
                        // For example 1500 ms or 0 shows the schedule link, while 800 ms does not.
                        if (d > 1000 || d == 0) {
                            getModel().setValue("showsch", ResManager.loadKDString("查看调度", "SearchWfJobrecordPlugin_5",
                                    "bos-wf-unittest", new Object[0]), i);
                        }
                    }
                    getModel().setValue(JOBID, item.get("id"), i);
                    String handlerType = item.get(HANDLERTYPE);
                    String jobType = jobTypes.get(handlerType);
                    // Outside zh_CN getJobTyps returns an empty map, so the raw handler type code
                    // is shown.
                    getModel().setValue(HANDLERTYPE, WfUtils.isNotEmpty(jobType) ? jobType : handlerType, i);
                    getModel().setValue(SRCJOBID, item.get("srcjobid"), i);
                    getModel().setValue(ROOTJOBID, item.get("rootjobid"), i);
                }
            }
        }

    }

    /**
     * 通过单号或业务主键取最近的流程实例，并缓存流程实例ID和流程定义ID。
     *
     * @param key 单号或业务主键
     * @return 业务主键，未找到时为空串
     */
    private String getBusinesskey(String key) {
        String ret = "";

        StringBuilder sb = new StringBuilder();
        sb.append("select fid,fbusinesskey,fname,fprocdefid from t_wf_hiprocinst ");
        // When several instances match the business key or bill number, the newest by creation
        // date wins; both placeholders receive the same input.
        sb.append("where (fbusinesskey=? or fbillno=?) order by fcreatedate desc ");

        try (DataSet ds = DB.queryDataSet("SearchWfJobrecordPlugin.getBusinesskey", DBRoute.workflow, sb.toString(), new Object[]{key, key})) {
            Iterator<Row> iter = ds.iterator();
            if (iter.hasNext()) {
                Row row = iter.next();
                ret = row.getString("fbusinesskey");
                // The cache is written only when a row is found, so otherwise the empty strings
                // set by searchJobrecords remain.
                this.getPageCache().put(PROCINSTID, row.getLong("fid") + "");
                this.getPageCache().put(PROCDEFID, row.getLong("fprocdefid") + "");
            }
        } catch (Exception e) {
            // Any exception here is logged at info level and not rethrown, so the search goes on
            // with whatever ret holds at that point.
            logger.info(WfUtils.getExceptionStacktrace(e));
        }

        return ret;
    }

    /**
     * 通过“业务主键”取，相关异步消息。
     *
     * @param businesskey 业务主键
     * @return 异步消息记录
     */
    private List<Map<String, String>> getJobrecordByBusinesskey(String businesskey) {
        List<Map<String, String>> ret = new ArrayList<Map<String, String>>();

        StringBuilder sb = new StringBuilder();
        sb.append("select top 200,0 fid,fretries,fhandlertype,felementid,fcreatedate,fendtime,fexecutor,froottraceno,fduration,fstate,fsrcjobid,frootjobid ");
        sb.append("from t_wf_jobrecord where fbusinesskey=? ");
        // Rows come back in fid order, which becomes the grid row order.
        sb.append("order by fid ");

        // Unlike getBusinesskey, this query has no catch, so its exceptions reach
        // searchJobrecords.
        try (DataSet ds = DB.queryDataSet("SearchWfJobrecordPlugin.getJobrecordByBusinesskey", DBRoute.workflow, sb.toString(), new Object[]{businesskey})) {
            Iterator<Row> iter = ds.iterator();
            while (iter.hasNext()) {
                Row row = iter.next();

                Map<String, String> item = new HashMap<String, String>();
                // Every column is read as a string, so values such as fduration reach
                // searchJobrecords as text that is parsed there.
                item.put("id", row.getString("fid"));
                item.put("retries", row.getString("fretries"));
                item.put(HANDLERTYPE, row.getString("fhandlertype"));
                item.put("elementid", row.getString("felementid"));
                item.put("createdate", row.getString("fcreatedate"));
                item.put(ENDTIME, row.getString("fendtime"));
                item.put("executor", row.getString("fexecutor"));
                item.put("roottraceno", row.getString("froottraceno"));
                item.put(DURATION, row.getString("fduration"));
                item.put("state", row.getString("fstate"));
                item.put(SRCJOBID, row.getString("fsrcjobid"));
                item.put(ROOTJOBID, row.getString("frootjobid"));

                ret.add(item);
            }
        }

        return ret;
    }

    /**
     * 取流程实例的历史环节。
     *
     * @return 环节ID到环节名称的映射
     */
    private Map<String, String> getHistoryActInfo() {
        Map<String, String> ret = new HashMap<String, String>();
        String procInstId = this.getPageCache().get(PROCINSTID);
        // An empty cached id means no instance was found; the empty map then gives every row an
        // empty node name.
        if (WfUtils.isEmpty(procInstId)) {
            return ret;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("select factid,factname from t_wf_hiactinst ");
        // Sequence flow records are excluded so only activity nodes map to names; if an activity
        // id appears in more than one row, the last row read wins.
        sb.append("where fprocinstid=? and facttype !='SequenceFlow' ");

        try (DataSet ds = DB.queryDataSet("SearchWfJobrecordPlugin.getHistoryActInfo", DBRoute.workflow, sb.toString(), new Object[]{Long.parseLong(procInstId)})) {
            Iterator<Row> iter = ds.iterator();
            while (iter.hasNext()) {
                Row row = iter.next();
                ret.put(row.getString("factid"), row.getString("factname"));
            }
        }

        return ret;
    }

    /**
     * 取流程定义信息
     *
     * @return 流程定义的编码、名称和版本
     */
    private Map<String, String> getProcDefInfo() {
        Map<String, String> ret = new HashMap<String, String>();
        String procDefId = this.getPageCache().get(PROCDEFID);
        if (WfUtils.isEmpty(procDefId)) {
            return ret;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("select fkey,fname,fversion from t_wf_procdef ");
        sb.append("where fid=? ");

        try (DataSet ds = DB.queryDataSet("SearchWfJobrecordPlugin.getProcDefInfo", DBRoute.workflow, sb.toString(), new Object[]{Long.parseLong(procDefId)})) {
            Iterator<Row> iter = ds.iterator();
            // Each row read overwrites the previous values, so the map ends up holding the last
            // row's values.
            while (iter.hasNext()) {
                Row row = iter.next();
                ret.put(KEY, row.getString("fkey"));
                ret.put(NAME, row.getString("fname"));
                ret.put(VERSION, row.getString("fversion"));
            }
        }

        return ret;
    }

    /**
     * 把“毫秒”转成秒
     *
     * @param hm 毫秒数
     * @return 保留一位小数的秒数，为0或无法解析时为空串
     */
    private String getSeconds(String hm) {
        String ret = "";
        // Zero milliseconds yields an empty string rather than "0.0", leaving the grid cell blank.
        if ("0".equals(hm)) {
            return ret;
        }
        try {
            // Double.parseDouble throws for null or non-numeric text; the catch then leaves ret as
            // the empty string.
            double hms = Double.parseDouble(hm);

            // For example "1234" becomes 1.234 and is formatted as "1.2", and "1500" becomes
            // "1.5".
            float f = (float) (hms / 1000);
            DecimalFormat df = new DecimalFormat("0.0");

            ret = df.format(f);
        } catch (Exception e) {

        }

        return ret;
    }

    /**
     * 超链接事件，打开异常信息或调度信息
     *
     * @param hyperLinkClickEvent 超链接点击事件
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {

        String fieldName = hyperLinkClickEvent.getFieldName();
        int currentRowIndex = hyperLinkClickEvent.getRowIndex();

        // The event's row index selects the grid row whose stored job id is passed on.
        DynamicObject entryRowEntity = getModel().getEntryRowEntity(ENTRY_LOG, currentRowIndex);
        String jobid = entryRowEntity.getString(JOBID);

        FormShowParameter parameter = new FormShowParameter();
        parameter.setCustomParam(JOBID, jobid);
        // The clicked column picks the target form: result opens the exception message form and
        // showsch the schedule form.
        if ("result".equals(fieldName)) {
            parameter.setFormId("wf_checker_msg");
        }
        if ("showsch".equals(fieldName)) {
            parameter.setFormId("wf_checker_sch");
        }
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        showForm(parameter);
    }


    // 消息类型多语
    private Map<String, String> getJobTyps() {
        Map<String, String> ret = new HashMap<String, String>();
        String localeLang = RequestContext.get().getLang().toString();
        // Labels exist only for the zh_CN locale; for any other language the empty map makes
        // searchJobrecords show raw handler type codes.
        if (!"zh_CN".equalsIgnoreCase(localeLang)) {
            return ret;
        }

        // Map keys are the handler type codes as read from fhandlertype.
        ret.put("address-process-event", ResManager.loadKDString("寻址消息",
                "SearchWfJobrecordPlugin_2", "bos-wf-unittest", new Object[0]));
        ret.put("start-process-event", ResManager.loadKDString("启动流程",
                "SearchWfJobrecordPlugin_3", "bos-wf-unittest", new Object[0]));
        ret.put("async-continuation", ResManager.loadKDString("流转消息",
                "SearchWfJobrecordPlugin_6", "bos-wf-unittest", new Object[0]));
        ret.put("async-trigger", ResManager.loadKDString("处理消息",
                "SearchWfJobrecordPlugin_7", "bos-wf-unittest", new Object[0]));
        ret.put("async-compensationTaskJob", ResManager.loadKDString("补偿消息",
                "SearchWfJobrecordPlugin_8", "bos-wf-unittest", new Object[0]));
        ret.put("async-todo", ResManager.loadKDString("渠道消息",
                "SearchWfJobrecordPlugin_9", "bos-wf-unittest", new Object[0]));
        ret.put("async-circulate", ResManager.loadKDString("传阅消息",
                "SearchWfJobrecordPlugin_10", "bos-wf-unittest", new Object[0]));
        ret.put("async-taskTransfer", ResManager.loadKDString("转交消息",
                "SearchWfJobrecordPlugin_11", "bos-wf-unittest", new Object[0]));

        return ret;
    }


}
