/*
 * Runs the edit form of a message archive service. It fills the archive entity, physical database,
 * archive zone and year combos from the archive services, and it scans how much data falls in the
 * chosen year range. It also checks and completes the record before the Save operation runs. When
 * a new record is created, afterCreateNewData assigns the next MSG_ARCHIVE_ number; afterBindData
 * loads the combos and, in edit mode, locks fields according to the archive state. Field edits go
 * through propertyChanged, which cascades from entity to database to zone and keeps the year range
 * text in step. The page cache key DATABASEZONE holds a JSON map from zone number to name, shared
 * by initDatabaseZone, propertyChanged and the add-zone callback, where a zone typed by the user
 * sits under a placeholder key until binddataBeforeSave creates it at save time.
 */
package kd.bos.message.archive.plugin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.archive.api.dto.ArchiveDatabase;
import kd.bos.archive.api.dto.McDatabase;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.archive.enumeration.MessageArchiveState;
import kd.bos.message.archive.model.EntitySummaryInfo;
import kd.bos.message.archive.model.PredictArchiveInfo;
import kd.bos.message.archive.service.ArchiveApiService;
import kd.bos.message.archive.service.MessageArchiveService;
import kd.bos.message.archive.utils.MessageArchiveUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.WfUtils;

/**
 * 归档服务详情界面
 */
public class MessageArchivePlugin extends AbstractFormPlugin implements ClickListener, ItemClickListener, IConfirmCallBack {

    /**
     * Used only by showArchiveDataDetail, to log the computed totals.
     */
    private static Log logger = LogFactory.getLog(MessageArchivePlugin.class);

    /**
     * 归档服务编号字段标识
     */
    public static final String NUMBER = "number";

    /**
     * 物理库
     */
    public static final String DATABASE = "database";

    /**
     * 归档库
     */
    public static final String DATABASEZONE = "databasezone";

    /**
     * 归档库名称
     */
    public static final String DATABASEZONENAME = "dbzonename";

    /**
     * 归档实体字段标识
     */
    public static final String ARCHIVEENTITY = "archiveentity";

    /**
     * 起始日期
     */
    private static final String STARTDATE = "startdate";

    /**
     * 结束日期
     */
    private static final String ENDDATE = "enddate";

    /**
     * 归档日期
     */
    private static final String ARCHIVEDATARANGE = "archivedatarange";

    /**
     * 归档日期范围列表
     */
    public static final String ARCHIVEDATARANGELIST = "archivedaterangelist";

    /**
     * 年份起始日期
     */
    public static final String ARCHSTATRDATE = "archstartdate";

    /**
     * 年份结束日期
     */
    public static final String ARCHENDDATE = "archenddate";

    /**
     * 计划归档时间
     */
    public static final String ARCHPLANSTARTDATE = "archplanstartdate";

    /**
     * 归档数据总数
     */
    public static final String ALLDTAASUM = "alldatasum";

    /**
     * 预计耗时
     */
    public static final String PREDICTTIME = "predicttime";

    /**
     * 归档进度
     */
    public static final String PROPRESS = "progress";

    /**
     * 失败原因
     */
    public static final String FAILREASON = "failreason";

    /**
     * 归档详情
     */
    public static final String ARCHIVEDETAIL = "archivedetail";

    /**
     * 实体名称
     */
    public static final String ENTITYNAME = "entityname";

    /**
     * 实体编号
     */
    public static final String ENTITYNUMBER = "entitynumber";

    /**
     * 实体归档数据总数
     */
    public static final String ENTITYCHAIVESUM = "entityarchivesum";

    /**
     * 实体数据时间范围
     */
    public static final String ENTRYDATERANGE = "entrydaterange";

    /**
     * 调度大小，用于预计归档耗时
     */
    public static final String SCHEDULESIZE = "schedulesize";

    /**
     * 归档消息
     */
    public static final String ARCHIVEMSG = "archivemsg";

    /**
     * 归档状态
     */
    public static final String AECHIVESTATE = "state";

    /**
     * 归档服务开始时间
     */
    public static final String ARCHIVESERVICESTARTDATE = "archservicestartdate";

    /**
     * 归档服务结束时间
     */
    public static final String ARCHIVESERVICEENDDATE = "archserviceenddate";

    /**
     * 归档历史任务总数
     */
    public static final String ARCHIVETOTALSUM = "scheduletotalsum";

    /**
     * 归档数据范围扫描按钮标识
     */
    private static final String ARCHIVEDATASCAN = "archivedatascan";

    /**
     * 取消按钮
     */
    private static final String CANCLE = "cancle";

    /**
     * 保存按钮
     */
    private static final String SAVE = "save";

    /**
     * Key of the button that opens the add-zone dialog. It is registered for clicks, and
     * afterBindData disables it once the archive has left the waiting state.
     */
    private static final String ADDDBZONE = "adddbzone";

    /**
     * Panel around the add-zone button; the only use here is being disabled together with the
     * other scope controls in afterBindData.
     */
    private static final String ADDDBZONEFLEX = "flexaddzone";

    /**
     * Panel shown with the progress display in edit mode. afterBindData hides it again while the
     * archive is still waiting, and on records that are not being edited.
     */
    private static final String FLEXPANELAP61 = "flexpanelap61";

    /**
     * Counterpart of FLEXPANELAP61: in every branch of afterBindData it is visible exactly when
     * that panel is hidden.
     */
    private static final String FLEXPANELAP6 = "flexpanelap6";

    /**
     * Label that initDatabase shows when the archive API returns no physical database for the
     * chosen entity, and hides otherwise.
     */
    private static final String LABEL_NODB = "lable_nodb";

    // 归档服务编码前缀
    private static final String SERVCIENUMBE_PART = "MSG_ARCHIVE_";

    // 归档消息
    private static final String WF_ARCHIVESERVICEMSG = "wf_archiveservicemsg";

    // 归档消息回调ID
    private static final String ARCHIVEMSGCALLBACKID = "archiveMsgCallBack";

    // 新增归档库弹框回调ID
    private static final String ADDDBZONECALLBACKID = "addDatabaseZoneMsgCallBack";
    
    // 新增的归档库
    private static final String CUSTOMDBZONE = "addCustomDbZone";

    // 归档消息内容
    public static final String MSGDATA = "msgData";

    @Override
    public void registerListener(EventObject e) {
        // Only these five controls reach click(). SAVE and CANCLE are registered, but click() does
        // nothing for them; the save checks run in beforeDoOperation instead.
        this.addClickListeners(new String[] {ARCHIVEDATASCAN, CANCLE, SAVE, ARCHIVEMSG, ADDDBZONE});
    }

    /**
     * Opens the message editor modally with the current JSON from ARCHIVEMSG. The edited result
     * comes back through closedCallBack under ARCHIVEMSGCALLBACKID.
     */
    private void showMsgContentPage() {
        String archiveMsg = (String)this.getModel().getValue(ARCHIVEMSG);
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId(WF_ARCHIVESERVICEMSG);
        parameter.setCaption(ResManager.loadKDString("归档消息", "MessageArchivePlugin_0", "bos-wf-archive", new Object[0]));
        parameter.setCustomParam("entityNumber", "wf_archiveservice");
        parameter.setCustomParam(MSGDATA, archiveMsg);
        parameter.setCloseCallBack(new CloseCallBack(this, ARCHIVEMSGCALLBACKID));
        this.getView().showForm(parameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        // Two dialogs report back here, told apart by their action id. In both branches, null
        // return data leaves the form untouched.
        String actionId = evt.getActionId();
        if ((actionId != null) && ARCHIVEMSGCALLBACKID.equals(actionId)) {
            // 归档消息
            Object returnData = evt.getReturnData();
            if (returnData != null) {
                this.getModel().setValue(ARCHIVEMSG, returnData);
            }
        }else if((actionId != null) && ADDDBZONECALLBACKID.equals(actionId)) {
            Object returnData = evt.getReturnData();
            if (returnData != null) {
                // Rebuilds the zone combo from the cached number-to-name map instead of querying
                // again. Any earlier user-added zone is dropped, so at most one placeholder entry
                // exists.
                String items = this.getPageCache().get(DATABASEZONE);
                List<ComboItem> dbZoneItems = new ArrayList<ComboItem>();
                Map<String, Object> cache = new HashMap<String, Object>();
                if(WfUtils.isNotEmpty(items)) {
                    // The deserialised map replaces the empty one, so the new entry joins the
                    // existing zones. When nothing was cached, it stays an empty map holding only
                    // the placeholder.
                    cache = SerializationUtils.fromJsonString(items, Map.class);
                    Set<Map.Entry<String, Object>> entrySet = cache.entrySet();
                    for (Map.Entry<String, Object> entry : entrySet) {
                        String key = entry.getKey();
                        if(CUSTOMDBZONE.equals(key)) {
                            continue;
                        }
                        String value = (String)entry.getValue();
                        LocaleString caption = new LocaleString(value);
                        ComboItem item = new ComboItem(caption, key);
                        dbZoneItems.add(item);
                    }
                }
                // The dialog returns the new zone's name. It is stored under the fixed placeholder
                // key CUSTOMDBZONE, so adding a second zone replaces the first. The zone itself is
                // only created in binddataBeforeSave.
                String zoneName = (String)returnData;
                // 添加参数
                cache.put(CUSTOMDBZONE, zoneName);
                // The cache is written before the field is set, so propertyChanged, if it runs for
                // the new DATABASEZONE value, already finds the placeholder's name there.
                this.getPageCache().put(DATABASEZONE, SerializationUtils.toJsonString(cache));
                LocaleString caption = new LocaleString(zoneName);
                ComboItem item = new ComboItem(caption, CUSTOMDBZONE);
                dbZoneItems.add(item);
                ((ComboEdit)this.getControl(DATABASEZONE)).setComboItems(dbZoneItems);
                this.getModel().setValue(DATABASEZONE, CUSTOMDBZONE);
                // The name is also set directly, so the zone name field holds the typed text
                // without depending on the cache lookup.
                this.getModel().setValue(DATABASEZONENAME, caption);
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control)evt.getSource();
        String controlKey = control.getKey();
        switch (controlKey) {
            case ARCHIVEDATASCAN: {
                this.showArchiveDataDetail();
                break;
            }
            case CANCLE: {
                break;
            }
            case SAVE: {
                break;
            }
            case ARCHIVEMSG: {
                this.showMsgContentPage();
                break;
            }
            case ADDDBZONE : {
                this.showAddDbZone();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Adding a zone needs a physical database, because binddataBeforeSave later creates the zone
     * on the selected DATABASE. Without one, a tip is shown and no dialog opens.
     */
    private void showAddDbZone() {
        Object baseData = this.getModel().getValue(DATABASE);
        if(baseData == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择物理库。", "MessageArchivePlugin_4", "bos-wf-archive" ,new Object[0]), 3000);
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The result of this dialog is handled by the ADDDBZONECALLBACKID branch of
        // closedCallBack.
        parameter.setFormId("wf_archivedbzone");
        parameter.setCaption(ResManager.loadKDString("新增归档库", "MessageArchivePlugin_5", "bos-wf-archive", new Object[0]));
        parameter.setCloseCallBack(new CloseCallBack(this, ADDDBZONECALLBACKID));
        this.getView().showForm(parameter);
    }

    /**
     * 查看归档数据详情
     */
    private void showArchiveDataDetail() {
        // 判断归档实体字段是否为空
        Object value = this.getModel().getValue(ARCHIVEENTITY);
        // The scan needs both an archive entity and a year range. Each missing input aborts with a
        // tip and leaves the detail entries as they were.
        if (value == null) {
            this.getView().showTipNotification(
                ResManager.loadKDString("在查看归档数据详情之前，请选择归档实体。", "MessageArchivePlugin_1", "bos-wf-archive", new Object[0]),
                3000);
            return;
        }
        // 判断归档日期范围是否填好
        String startDate = (String)this.getModel().getValue(ARCHSTATRDATE);// 开始日期
        String endDate = (String)this.getModel().getValue(ARCHENDDATE);// 结束日期
        if (WfUtils.isEmpty(startDate) || WfUtils.isEmpty(endDate)) {
            this.getView().showTipNotification(
                ResManager.loadKDString("在查看归档数据详情之前，请选择归档数据的时间范围。", "MessageArchivePlugin_2", "bos-wf-archive", new Object[0]),
                3000);
            return;
        }
        // 计算归档时间范围
        int sd = Integer.parseInt(startDate);
        int ed = Integer.parseInt(endDate);
        if(sd > ed) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择合适的归档数据的时间范围。", "MessageArchivePlugin_3", "bos-wf-archive", new Object[0]),
                    3000);
                return;
        }
            
        IDataModel model = this.getModel();
        // The cast unboxes the field value directly, so this line needs SCHEDULESIZE to hold a
        // non-null Integer.
        int scheduleSize = (int)model.getValue(SCHEDULESIZE);
        // Turns the two years into a start/end Date pair. The keys "startDate" and "endDate" are
        // the ones read on the next lines.
        Map<String, Date> archiveDates = MessageArchiveUtil.getArchiveDates(sd, ed);
        Date archiveStartDate = archiveDates.get("startDate");// 归档起始日期
        Date archiveEndDate = archiveDates.get("endDate");// 归档结束日期
        String archiveEntity = (String)value;// 归档实体
        MessageArchiveService messageArchiveService = MessageArchiveService.create();
        // 数据归档统计
        List<EntitySummaryInfo> entitySummaryInfos =
            messageArchiveService.getArchiveEntityData(archiveEntity, archiveStartDate, archiveEndDate);
        // 归档预计耗时
        PredictArchiveInfo predictData =
            MessageArchiveUtil.getPredictArchiveData(entitySummaryInfos, archiveEntity, scheduleSize);
        // 初始化归档详情单据体
        // 清空单据体
        model.deleteEntryData(ARCHIVEDETAIL);
        // Rows were cleared just above, so a rescan replaces rather than appends. Row i is created
        // and filled by wrapArchiveEntryData in list order, which keeps index i aligned with the
        // newly created row.
        if ((entitySummaryInfos != null) && !entitySummaryInfos.isEmpty()) {
            for (int i = 0; i < entitySummaryInfos.size(); i++) {
                // 填充单据体数据
                this.wrapArchiveEntryData(entitySummaryInfos.get(i), i);
            }
        }
        // The details are cleared and the totals updated even when the scan returned no rows.
        double archiveSummary = predictData.getPredictSummary();
        // The overall sum and duration come from predictData's prediction; they are not recomputed
        // from the entry rows.
        model.setValue(ALLDTAASUM, archiveSummary);
        double predictTime = predictData.getPredictTime();
        model.setValue(PREDICTTIME, predictTime);

        logger.info(String.format("alldatasum-%s, predicttime-%s, [save]", archiveSummary, predictTime));
    }

    /**
     * 填充重新扫描的归档数据
     * 
     * @param entitySummaryInfo 实体归档统计信息
     * @param i 单据体行索引
     */
    private void wrapArchiveEntryData(EntitySummaryInfo entitySummaryInfo, int i) {
        IDataModel model = this.getModel();
        // The values are written to row i, so the caller must pass i equal to the row count before
        // this append. showArchiveDataDetail does this by clearing the entry and counting from 0.
        model.createNewEntryRow(ARCHIVEDETAIL);
        // 实体名称
        model.setValue(ENTITYNAME, entitySummaryInfo.getName(), i);
        // 实体编号
        model.setValue(ENTITYNUMBER, entitySummaryInfo.getNumber(), i);
        // 归档数据总数
        model.setValue(ENTITYCHAIVESUM, entitySummaryInfo.getArchiveSummary(), i);
        // 实体单据数据日期范围
        model.setValue(ENTRYDATERANGE, model.getValue(ARCHIVEDATARANGELIST), i);
    }

    /**
     * 验证必填数据
     * 
     * @return 是否缺少必填数据
     */
    private Boolean verifyNecessaryData() {
        // Returns TRUE when something is missing or invalid, and FALSE only when every check
        // passes. The checks run in this order and stop at the first failure, showing a single
        // tip.
        boolean lostNecessaryData = Boolean.TRUE;
        IDataModel model = this.getModel();
        Object database = model.getValue(DATABASE);// 物理库
        if (database == null) {
            this.getView()
                .showTipNotification(
                    ResManager.loadKDString("请录入归档物理库。", "MessageArchivePlugin_6", "bos-wf-archive", new Object[0]),
                    3000);
            return lostNecessaryData;
        }
        Object databaseZone = model.getValue(DATABASEZONE);// 归档库
        if (databaseZone == null) {
            this.getView()
                .showTipNotification(
                    ResManager.loadKDString("请录入归档库。", "MessageArchivePlugin_7", "bos-wf-archive", new Object[0]), 3000);
            return lostNecessaryData;
        }
        Object archiveServiceStartDate = model.getValue(ARCHPLANSTARTDATE);// 归档服务开始时间
        if (archiveServiceStartDate == null) {
            this.getView()
                .showTipNotification(
                    ResManager.loadKDString("请录入归档服务开始时间。", "MessageArchivePlugin_8", "bos-wf-archive",
                        new Object[0]),
                    3000);
            return lostNecessaryData;
        }
        // 归档起始时间
        String archiveStartDate = (String)model.getValue(ARCHSTATRDATE);
        // 归档结束时间
        String archiveEndDate = (String)model.getValue(ARCHENDDATE);
        if (WfUtils.isEmpty(archiveStartDate) || WfUtils.isEmpty(archiveEndDate)) {
            this.getView().showTipNotification(
                ResManager.loadKDString("请录入归档数据时间范围。", "MessageArchivePlugin_9", "bos-wf-archive", new Object[0]), 3000);
            return lostNecessaryData;
        }
        // 确认归档库是否存在
        if(!CUSTOMDBZONE.equals(databaseZone)) {
            // A user-added placeholder zone skips this check because it does not exist yet. Any
            // other zone must be returned by the archive API with both the same number and the
            // same physical database.
            MessageArchiveService archiveService = MessageArchiveService.create();
            ArchiveApiService archiveApiService = archiveService.getArchiveApiService();
            List<ArchiveDatabase> archiveDatabases = archiveApiService.getAllDatabaseZones();
            boolean databaseZoneExist = Boolean.FALSE;
            if((archiveDatabases != null) && !archiveDatabases.isEmpty()) {
                for (ArchiveDatabase archiveDatabase : archiveDatabases) {
                    if(archiveDatabase.getNumber().equals(databaseZone) && archiveDatabase.getDatabase().equals(database)) {
                        databaseZoneExist = Boolean.TRUE;
                        break;
                    }
                }
            }
            if(!databaseZoneExist) {
                this.getView().showTipNotification(
                    ResManager.loadKDString("请确认归档库是否存在。", "MessageArchivePlugin_10", "bos-wf-archive", new Object[0]), 3000);
                return lostNecessaryData;
            }
        }
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // Number format and uniqueness are checked only while a new record is being added.
        if(status == OperationStatus.ADDNEW) {
            String archiveServiceNumber = (String)model.getValue(NUMBER);
            // The pattern accepts one or more letters, digits or underscores. For example,
            // MSG_ARCHIVE_3 passes and MSG-ARCHIVE-3 fails.
            boolean matchPattern = MessageArchiveUtil.matchPattern("^[\\w]+$", archiveServiceNumber);
            if (!matchPattern) {
                this.getView()
                    .showTipNotification(ResManager.loadKDString("归档服务编码只允许英文字母、数字和下划线的组合方式，请调整后再保存",
                        "MessageArchivePlugin_11", "bos-wf-archive", new Object[0]), 3000);
                return lostNecessaryData;
            }
            // 确认编号是否已经存在
            QFilter[] filters = new QFilter[] {new QFilter(NUMBER, "=", archiveServiceNumber)};
            // Uniqueness is checked against saved wf_archiveservice records whose number equals
            // this one exactly.
            boolean exists = QueryServiceHelper.exists("wf_archiveservice", filters);
            if(exists) {
                this.getView().showTipNotification(
                    ResManager.loadKDString("编码已存在，请调整后再保存。", "MessageArchivePlugin_12", "bos-wf-archive", new Object[0]), 3000);
                return lostNecessaryData;
            }
        }
        // Inverting TRUE gives FALSE, which tells beforeDoOperation that nothing is missing.
        return !lostNecessaryData;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        // Only the Save operation is checked; any other operation passes through unchanged.
        if (!(source instanceof Save)) {
            return;
        }
        // A failing check cancels the save before binddataBeforeSave runs, so no zone is created
        // and no defaults are written for an invalid record.
        Boolean lostNecessaryData = this.verifyNecessaryData();
        if (lostNecessaryData) {
            args.setCancel(Boolean.TRUE);
            return;
        }
        this.binddataBeforeSave();
    }

    /**
     * 在保存之前填充相关字段值
     */
    private void binddataBeforeSave() {
        // Fills in the defaults the record needs. As its last step, it turns a placeholder zone
        // into a real one. It is reached only after verifyNecessaryData has passed.
        IDataModel model = this.getModel();
        Object archiveState = model.getValue(AECHIVESTATE);
        if (archiveState == null) {
            // A new record starts in the waiting state. afterBindData later uses this state to
            // decide which fields stay editable.
            model.setValue(AECHIVESTATE, MessageArchiveState.ARCHIVEWILL.getValue());
        }
        // 归档进度
        Object propress = model.getValue(PROPRESS);
        if ((propress == null) || WfUtils.isEmpty((String)propress)) {
            // Progress is kept as a string and defaults to "0".
            model.setValue(PROPRESS, "0");
        }
        Object archiveDateRange = model.getValue(ARCHIVEDATARANGELIST);// 归档日期范围列表
        if ((archiveDateRange == null) || WfUtils.isEmpty((String)archiveDateRange)) {
            // 补充归档数据时间范围
            String archiveStartDate = (String)model.getValue(ARCHSTATRDATE);// 开始年份
            String archiveEndDate = (String)model.getValue(ARCHENDDATE);// 结束年份
            // Uses the same "start ~ end" format that initArchieDateRange later splits on "~". For
            // example, years A and B give "A ~ B".
            String dateRange = archiveStartDate + " ~ " + archiveEndDate;
            model.setValue(ARCHIVEDATARANGELIST, dateRange);
        }
        // 归档详情为空时重新扫描，更新单据体显示
        DynamicObjectCollection entryEntity = model.getEntryEntity(ARCHIVEDETAIL);
        // A save without a prior scan triggers one here, so the detail rows and the totals are
        // filled before the record is stored.
        if (entryEntity == null || entryEntity.isEmpty()) {
            showArchiveDataDetail();
        }
        Object databaseZone = this.getModel().getValue(DATABASEZONE);
        // The placeholder key is swapped for the number of a zone created now on the selected
        // physical database, in group wf_archives_dbgroup. Saving then stores the real zone number
        // instead of the placeholder.
        if((databaseZone != null) && CUSTOMDBZONE.equals(databaseZone)) {
            String database = (String)this.getModel().getValue(DATABASE);
            MessageArchiveService instance = MessageArchiveService.create();
            ArchiveApiService archiveApiService = instance.getArchiveApiService();
            // The name field holds a multi-language value, and its default item is used as the new
            // zone's name.
            OrmLocaleValue name = (OrmLocaleValue)this.getModel().getValue(DATABASEZONENAME);
            ArchiveDatabase archiveDatabase = archiveApiService.addDatabaseZone(name.getDefaultItem(), database, "wf_archives_dbgroup");
            databaseZone = archiveDatabase.getNumber();
            this.getModel().setValue(DATABASEZONE, databaseZone);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        Object source = args.getSource();
        OperationResult operationResult = args.getOperationResult();
        // The follow-up runs only after a successful Save: MessageArchiveUtil.operateScheduleJob
        // is invoked and a success entry is written to the log.
        if ((source instanceof Save) && operationResult != null && operationResult.isSuccess()) {
            // 操作作业
            MessageArchiveUtil.operateScheduleJob();
            // 日志
            WfUtils.addLog("wf_archiveservice", ResManager.loadKDString("保存", "MessageArchivePlugin_15", "bos-wf-archive", new Object[0]),
                ResManager.loadKDString("操作成功。", "MessageArchiveListPlugin_4", "bos-wf-archive", new Object[0]));
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        // Drops the cached zone map when the form closes.
        IPageCache pageCache = this.getPageCache();
        if(pageCache.get(DATABASEZONE) != null) {
            pageCache.remove(DATABASEZONE);
        }
    }
    
    @Override
    public void afterCreateNewData(EventObject e) {
        // 初始化归档服务编码
        String number = "";
        // Loads every saved number with the MSG_ARCHIVE_ prefix, so the next sequence can be
        // derived from them.
        QFilter[] filters = new QFilter[] {new QFilter(NUMBER, "like", SERVCIENUMBE_PART + "%")};
        DynamicObjectCollection archiveServices =
            QueryServiceHelper.query("wf_archiveservice", "number", filters);
        if(archiveServices != null && !archiveServices.isEmpty()) {
            // Sorts by descending sequence. A longer number ranks first, and equal lengths fall
            // back to reverse string order. For example, MSG_ARCHIVE_10 (14 characters) comes
            // before MSG_ARCHIVE_9 (13 characters), although plain string order would put 9 first.
            Collections.sort(archiveServices, new Comparator<DynamicObject>() {

                @Override
                public int compare(DynamicObject d1, DynamicObject d2) {
                    String number1 = d1.getString(NUMBER);
                    String number2 = d2.getString(NUMBER);
                    // 前缀相同，较长的序号更大
                    if (number1.length() != number2.length()) {
                        return number2.length() - number1.length();
                    }
                    return number2.compareTo(number1);
                }
            });
            
            String sn = archiveServices.get(0).getString(NUMBER);
            try {
                // Takes the text after the prefix as the sequence. With MSG_ARCHIVE_10 first, the
                // new number is MSG_ARCHIVE_11. A top entry whose suffix is not an integer, such
                // as MSG_ARCHIVE_ABC, lands in the catch, and the number becomes the bare prefix.
                int seq = Integer.parseInt(sn.split(SERVCIENUMBE_PART)[1]);
                number = SERVCIENUMBE_PART + (seq+1);
            }catch (Exception e2) {
                number = SERVCIENUMBE_PART;
            }
        }else {
            // With no prefixed numbers at all, the sequence starts at 1.
            number = SERVCIENUMBE_PART + "1";
        }
        this.getModel().setValue("number", number);
    }

    @Override
    public void afterBindData(EventObject e) {
        // The combos are filled before the state checks. The entity combo comes from the caller's
        // parameter; the year combos depend on the saved state and range.
        this.initArchiveEntity();
        this.initArchieDateRange();
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // In edit mode, the database and zone combos are rebuilt from the stored entity and
        // database, so the saved values have matching items.
        if (status == OperationStatus.EDIT) {
            this.initDatabase();
            this.initDatabaseZone();
            // 将进度条显示出来
            this.getView().setVisible(Boolean.TRUE, FLEXPANELAP61);
            this.getView().setVisible(Boolean.FALSE, FLEXPANELAP6);
            String archiveState = (String)getModel().getValue(AECHIVESTATE);
            // Any state other than waiting locks the scope fields: entity, database, zone, years,
            // planned start and the add-zone controls. An archive that has started therefore keeps
            // its settings.
            if (!archiveState.equals(MessageArchiveState.ARCHIVEWILL.getValue())) {
                // 如果不是待归档，某些控件状态不能编辑
                // 归档系统字段，归档数据扫描
                this.getView().setEnable(Boolean.FALSE,
                    new String[] {ARCHIVEENTITY, DATABASE, DATABASEZONE,ARCHIVEDATARANGE, ARCHPLANSTARTDATE, ARCHSTATRDATE, ARCHENDDATE,ADDDBZONE, ADDDBZONEFLEX,"adddbzone1"});
            } else {
                // 隐藏进度条
                this.getView().setVisible(Boolean.FALSE, FLEXPANELAP61);
                this.getView().setVisible(Boolean.TRUE, FLEXPANELAP6);
            }
            // 正在归档、归档失败状态不可转储信息扫描按钮
            if (archiveState.equals(MessageArchiveState.ARCHIVEING.getValue())
                || archiveState.equals(MessageArchiveState.ARCHIVEFAIL.getValue())) {
                // Running or failed archives also lose the scan button. A finished archive
                // additionally locks schedule size, message and save.
                this.getView().setEnable(Boolean.FALSE, ARCHIVEDATASCAN);
            }
            // 归档完成状态下不可编辑
            if (archiveState.equals(MessageArchiveState.ARCHIVEOK.getValue())) {
                this.getView().setEnable(Boolean.FALSE, ARCHIVEDATASCAN, SCHEDULESIZE, ARCHIVEMSG, SAVE);
            }
        }else {
            // Records not in edit mode get a default notification message and no progress display.
            this.initArchiveMsg();
            this.getView().setVisible(Boolean.FALSE, FLEXPANELAP61);
            this.getView().setVisible(Boolean.TRUE, FLEXPANELAP6);
        }
    }
    
    /**
     * Builds the default notification as JSON: the channel, the current user as the only receiver,
     * and a title/content map serialised a second time as a nested JSON string under titleContent.
     */
    private void initArchiveMsg() {
        Map<String, Object> data = new HashMap<String, Object>();
        // channels
        data.put("msgChannels", "mcenter");
        // 接收人
        Map<String, Object> rs = new HashMap<String, Object>();
        rs.put("id", Long.valueOf(RequestContext.get().getUserId()));
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("fbasedataid", rs);
        List<Map<String, Object>> receivers = new ArrayList<Map<String, Object>>();
        receivers.add(m);
        data.put("msgReceivers", receivers);
        // 标题和内容
        Map<String, Object> content = new HashMap<String, Object>();
        Map<String, String> msgTitle = new HashMap<String, String>();
        msgTitle.put("zh_CN", ResManager.loadKDString("归档服务通知", "MessageArchivePlugin_13", "bos-wf-archive",new Object[0]));
        Map<String, String> msgContent = new HashMap<String, String>();
        // The braces name field keys of this form (number, archservicestartdate, progress, state).
        // Nothing in this class replaces them.
        msgContent.put("zh_CN", ResManager.loadKDString("您配置编号为【{number}】归档服务，于[{archservicestartdate}]开始执行归档操作，当前进度为【{progress}】，执行状态为【{state}】，请及时关注归档最终结果，谢谢。", "MessageArchivePlugin_14", "bos-wf-archive",new Object[0]));
        content.put("title", msgTitle);
        content.put("content", msgContent);
        data.put("titleContent", SerializationUtils.toJsonString(content));
        this.getModel().setValue(ARCHIVEMSG, SerializationUtils.toJsonString(data));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Names are lower-cased so they compare equal with the lower-case key constants.
        String propertyName = args.getProperty().getName().toLowerCase();

        // Changing the entity copies its data time range into the start and end date fields; a
        // null bound leaves that field unchanged. It then reloads the physical databases, and the
        // zone combo is only reloaded when the database changes.
        if (ARCHIVEENTITY.equals(propertyName)) {
            Map<String, Date> dateRange = this.getEntityTableTimeRange();
            if (dateRange.get("startDate") != null) {
                this.getModel().setValue(STARTDATE, dateRange.get("startDate"));
            }
            if (dateRange.get("endDate") != null) {
                this.getModel().setValue(ENDDATE, dateRange.get("endDate"));
            }
            this.initDatabase();
        } else if (DATABASE.equals(propertyName)) {
            this.initDatabaseZone();
        } else if(DATABASEZONE.equals(propertyName)) {
            // 为归档库名称字段赋值
            String items = this.getPageCache().get(DATABASEZONE);
            // Only zones cached by initDatabaseZone or by the add-zone callback resolve to a name.
            // An unknown number leaves the name field as it was.
            if(WfUtils.isNotEmpty(items)) {
                Map<String, Object> cache = SerializationUtils.fromJsonString(items, Map.class);
                String databaseZone = (String)this.getModel().getValue(DATABASEZONE);
                if(cache.containsKey(databaseZone)) {
                    String value = (String)cache.get(databaseZone);
                    LocaleString name = new LocaleString(value);
                    this.getModel().setValue(DATABASEZONENAME, name);
                }
            }
        } else if (ARCHENDDATE.equals(propertyName) || ARCHSTATRDATE.equals(propertyName)) {
            // 结束年份早于起始年份时提示并清空当前字段
            IDataModel model = this.getModel();
            String archiveStartDate = (String)model.getValue(ARCHSTATRDATE);// 开始日期
            String archiveEndDate = (String)model.getValue(ARCHENDDATE);// 结束日期
            // The range check runs only once both years are set. A start year after the end year
            // clears the field just edited, because propertyName equals its key. Otherwise the
            // "start ~ end" text is rebuilt, e.g. A and B give "A ~ B".
            if (WfUtils.isNotEmpty(archiveStartDate)
                && WfUtils.isNotEmpty(archiveEndDate)) {
                int sd = Integer.parseInt(archiveStartDate);
                int ed = Integer.parseInt(archiveEndDate);
                if (ed < sd) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择合适的归档数据的时间范围。","MessageArchivePlugin_3",
                        "bos-wf-archive", new Object[0]), 3000);
                    this.getModel().setValue(propertyName, null);
                }else {
                    String dateRange = archiveStartDate + " ~ " + archiveEndDate;
                    model.setValue(ARCHIVEDATARANGELIST, dateRange);
                }
            }
        }
    }

    /**
     * 初始化归档实体（传递过来）
     */
    private void initArchiveEntity() {
        // The entity comes only from the form's custom parameter. The combo is limited to that
        // single entity, labelled with its metadata display name.
        Object archiveEntity = this.getView().getFormShowParameter().getCustomParam(ARCHIVEENTITY);
        if (archiveEntity != null) {
            List<ComboItem> comboItems = new ArrayList<ComboItem>(1);
            String entityNumber = (String)archiveEntity;
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
            LocaleString entityName = dataEntityType.getDisplayName();
            comboItems.add(new ComboItem(entityName, entityNumber));
            ((ComboEdit)this.getControl(ARCHIVEENTITY)).setComboItems(comboItems);
            this.getModel().setValue(ARCHIVEENTITY, entityNumber);
        }
    }

    /**
     * 初始化物理库
     */
    private void initDatabase() {
        // Asks the archive API for the physical databases of the chosen entity. The combo values
        // are database keys, which initDatabaseZone and verifyNecessaryData compare with each
        // zone's database.
        String archiveEntity = (String)this.getModel().getValue(ARCHIVEENTITY);
        MessageArchiveService messageArchiveService = MessageArchiveService.create();
        ArchiveApiService archiveApiService = messageArchiveService.getArchiveApiService();
        List<McDatabase> mcDatabases = archiveApiService.getDatabase(archiveEntity);
        if ((mcDatabases != null) && !mcDatabases.isEmpty()) {
            this.getView().setVisible(Boolean.FALSE, LABEL_NODB);

            List<ComboItem> dbItems = new ArrayList<ComboItem>(mcDatabases.size());
            for (McDatabase mcDatabase : mcDatabases) {
                LocaleString entityName = new LocaleString();
                String name = mcDatabase.getName();
                entityName.setLocaleValue(name);
                dbItems.add(new ComboItem(entityName, mcDatabase.getDatabaseKey()));
            }
            ((ComboEdit)this.getControl(DATABASE)).setComboItems(dbItems);
        } else {
            this.getView().setVisible(Boolean.TRUE, LABEL_NODB);
        }
    }

    /**
     * 获取实体数据时间范围
     * 
     * @return 实体时间范围
     */
    private Map<String, Date> getEntityTableTimeRange() {
        // Returns a map with "startDate" and "endDate" keys. propertyChanged and
        // initArchieDateRange check each key for null before using it.
        String archiveEntity = (String)this.getModel().getValue(ARCHIVEENTITY);
        MessageArchiveService archiveService = MessageArchiveService.create();
        return archiveService.getEntityTimeRange(archiveEntity);
    }

    /**
     * 初始化归档数据年份范围（下拉框）
     */
    private void initArchieDateRange() {
        String state = (String)this.getModel().getValue(AECHIVESTATE); // 归档状态
        String archiveRange = (String)this.getModel().getValue(ARCHIVEDATARANGELIST);// 归档时间范围
        // A record past the waiting state that has a saved range shows only its two stored years.
        // They are parsed back from the "start ~ end" text and trimmed, so "A ~ B" gives A and B,
        // and the locked combos still display them.
        if (!MessageArchiveState.ARCHIVEWILL.getValue().equals(state) && WfUtils.isNotEmpty(archiveRange)) {
            String[] ranges = archiveRange.split("~");
            String sd = ranges[0].trim();
            String ed = ranges[1].trim();
            List<ComboItem> startComboItems = new ArrayList<ComboItem>(1);
            startComboItems.add(new ComboItem(new LocaleString(sd), sd));
            ((ComboEdit)this.getControl(ARCHSTATRDATE)).setComboItems(startComboItems);
            
            List<ComboItem> endComboItems = new ArrayList<ComboItem>(1);
            endComboItems.add(new ComboItem(new LocaleString(ed), ed));
            ((ComboEdit)this.getControl(ARCHENDDATE)).setComboItems(endComboItems);
            
            return ;
        }
        Map<String, Date> dateRanage = this.getEntityTableTimeRange();
        Date endDate = dateRanage.get("endDate");
        Date startDate = dateRanage.get("startDate");
        // With no records there is no year range, and the year combos are left as they are.
        if (startDate == null || endDate == null) {
            return;
        }

        // 查询不包含当年
        Date currentDate = new Date();
        // Offers every year from the first to the last data year, minus the current year and any
        // later ones. For example, data spanning Y-3 to Y, with Y the current year, yields Y-3,
        // Y-2 and Y-1. Both combos get the same list.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        int currentYear = calendar.get(Calendar.YEAR);
        calendar.setTime(startDate);
        int startYear = calendar.get(Calendar.YEAR);
        calendar.setTime(endDate);
        int endYear = calendar.get(Calendar.YEAR);
        
        List<ComboItem> comboItems = new ArrayList<ComboItem>(1);
        for (int i = startYear; i < endYear+1; i++) {
            if(i < currentYear) {
                LocaleString name = new LocaleString(Integer.toString(i));
                ComboItem comboItem = new ComboItem(name, Integer.toString(i));
                comboItems.add(comboItem);
            }
        }
        ((ComboEdit)this.getControl(ARCHSTATRDATE)).setComboItems(comboItems);
        ((ComboEdit)this.getControl(ARCHENDDATE)).setComboItems(comboItems);
    }
    
    /**
     * 初始化归档库
     */
    private void initDatabaseZone() {
        // Keeps only zones on the selected physical database, and puts each kept zone into the
        // number-to-name map that propertyChanged and closedCallBack read. When the API returns no
        // zones, both the combo and the cache are left untouched.
        String database = (String)this.getModel().getValue(DATABASE);
        MessageArchiveService archiveService = MessageArchiveService.create();
        ArchiveApiService archiveApiService = archiveService.getArchiveApiService();
        List<ArchiveDatabase> archiveDatabases = archiveApiService.getAllDatabaseZones();
        if((archiveDatabases != null) && !archiveDatabases.isEmpty()) {
            List<ComboItem> dbZoneItems = new ArrayList<ComboItem>(archiveDatabases.size());
            Map<String, String> items = new HashMap<String, String>();
            for (ArchiveDatabase archiveDatabase : archiveDatabases) {
                if(archiveDatabase.getDatabase().equals(database)) {
                    LocaleString entityName = new LocaleString();
                    String name = archiveDatabase.getName();
                    entityName.setLocaleValue(name);
                    dbZoneItems.add(new ComboItem(entityName, archiveDatabase.getNumber()));
                    // 添加归档库数据，点击后取归档库名称
                    items.put(archiveDatabase.getNumber(), name);
                }
            }
            ((ComboEdit)this.getControl(DATABASEZONE)).setComboItems(dbZoneItems);
            
            // Writing a fresh map also drops any user-added placeholder zone from the cache.
            this.getPageCache().put(DATABASEZONE, SerializationUtils.toJsonString(items));
        }
    }
}
