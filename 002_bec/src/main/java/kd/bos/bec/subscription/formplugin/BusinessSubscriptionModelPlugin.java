/*
 * Edits one event subscription. The user picks an event and a service, and the form keeps the
 * subscription number and name in the form "event.service" as either choice changes. Modal
 * sub-forms set the service configuration, the run condition, the failure notice and the executor,
 * and each one's close callback writes its result back into the model. The page cache holds the
 * last chosen event and service numbers and names between propertyChanged calls, and a confirm
 * flag between beforeDoOperation and confirmCallBack. Save checks the number's format, length and
 * uniqueness, rejects pairing message events with the sendMsg service, and asks before adding
 * another subscription for the same event and service; after saving, event numbers are added to a
 * distributed cache set per group.
 */
package kd.bos.bec.subscription.formplugin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.BaseShowParameter;
import kd.bos.bec.util.PluginUtil;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 事件订阅表单插件
 *
 */
public class BusinessSubscriptionModelPlugin extends AbstractFormPlugin implements BeforeF7SelectListener, IConfirmCallBack {
    /**
     * Operation key for saving. confirmCallBack uses it to run the save again after the user
     * confirms, and afterDoOperation uses it to recognise a finished save.
     */
    private final static String SAVE = "save";
    /**
     * Callback id of the Yes/No box shown when a subscription for the same event and service
     * already exists; confirmCallBack acts only on this id.
     */
    private final static String EXISTSUBSCRIPTIONCONFIRM = "existSubscriptionConfirm";
    /**
     * Shared logger used by the condition-rule and close-callback paths and by the number-prefix
     * query when it fails.
     */
    private static Log logger = LogFactory.getLog(BusinessSubscriptionModelPlugin.class);

    public final static String SERVICEARGS_PARAMS = "params";
    public final static String ENTITYNUMBER_PARAMS = "entityNumber";

    public final static String SERVICECONFIG = "serviceconfig";
    public final static String SERVICE = "service";
    public final static String EVENT = "event";
    public final static String CONDITION = "condition";
    public final static String REALCONDITION = "realcondition";
    public final static String ENTITY = "entity";
    public final static String NUMBER = "number";
    public final static String NAME = "name";
    public final static String EVENTNUMBER = "eventnumber";
    public final static String EVENTNAME = "eventName";
    public final static String SERVICENUMBER = "servicenumber";
    public final static String SERVICENAME = "servicename";
    public final static String FORMAT = "%s.%s";
    /**
     * Passed as both the property and the itemId in the context map that openConditionalRule sends
     * to the condition-rule form.
     */
    public final static String EVENTCONFIG = "EventConfig";
    public final static String CONFIG = "config";
    public final static String ERRORNOTIFY = "errornotify";
    public final static String EXECUTOR = "executor";
    public final static String EXECUTORVALUE = "executorvalue";
    public final static String EVENTTYPE = "type";
    public final static String EVENTTYPE_COSMIC = "cosmic";

    public final static String NOTIFYTEXT = "notifytext";
    public final static String RECEIVER = "receiver";
    public final static String ERRORSTRATEGY = "errorstrategy";
    public final static String EVT_SUBSCRIPTION = "evt_subscription";
    public final static String BTNSAVE = "btnsave";
    public final static String CANCEL = "cancel";
    public final static String ISMODIFIED = "ismodified";
    public final static String STATUS = "status";
    public final static String ISCONCURRENT = "isconcurrent";
    /**
     * Suffix added to a source subscription's number when copying; assignNumberFromOldSubscription
     * also uses it to skip suffixes that contain a further copy marker.
     */
    public final static String COPY = "_copy";
    /**
     * Page-cache key that is "true" only while confirmCallBack runs the save again, so that
     * beforeDoOperation skips the duplicate prompt on that pass.
     */
    public final static String CONFIRMSAVE = "confirmSave";

    private static final String ISPRESET = "ispreset";
    /**
     * Event numbers that may not be bound to the sendMsg service: beforeF7Select hides that
     * service for them, and beforeDoOperation refuses such a save.
     */
    private static final List<String> MESSAGE_EVENTS = Arrays.asList("wf.AfterCreateMessageEvent",
            "wf.AfterChangeMessageStateEvent", "wf.AfterDeleteMessageEvent");
    /**
     * Service number checked against MESSAGE_EVENTS; the save check ignores case, while the F7
     * filter compares it with "!=".
     */
    private static final String FILTER_EVENT = "sendMsg";

    private static final String PASSOPERPARAM = "passoperparam";

    public final static String EVT_EVENT = "evt_event";

    /**
     * 订阅编码为字母、数字、下划线或点的组合方式，且必须以字母开头
     */
    public final static String PROCESS_NUMBER_REGULAR = "^[A-Za-z][A-Za-z0-9_.]*$";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        // Sets the form caption before the form opens, whatever the source record is.
        FormShowParameter showParameter = (FormShowParameter) e.getSource();
        showParameter.setCaption(ResManager.loadKDString("订阅事件", "BusinessSubscriptionModelPlugin_0", "bos-bec-formplugin", new Object[0]));
    }

    @Override
    public void registerListener(EventObject e) {
        // The same click handler serves all of these keys, so the event check at the top of click
        // applies to each of them, including cancel.
        this.addClickListeners(SERVICECONFIG, SERVICE, EVENT, CONDITION, NOTIFYTEXT, EXECUTOR, CANCEL);
        // The F7 listener on the service field lets beforeF7Select block the lookup until an event
        // is chosen, and filter the service list for message events.
        BasedataEdit fieldEdit = getView().getControl(SERVICE);
        fieldEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        // The "type" custom parameter picks the branch: "copy" fills a new form from the record
        // given by the "pkid" parameter, and any other value works on the bound record.
        BaseShowParameter baseShowParameter = (BaseShowParameter) this.getView().getFormShowParameter();
        if ("copy".equals(baseShowParameter.getCustomParam("type"))) {
            // If no record exists for that pkid, loadSingle gives null, and the form keeps its
            // bound data without a copied number.
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(baseShowParameter.getCustomParam("pkid"), EVT_SUBSCRIPTION);
            if (dynamicObject != null) {
                copyFromOldSubscription(dynamicObject);
                // The number is assigned after the copied fields, so no later step of this method
                // replaces the "_copy" number.
                assignNumberFromOldSubscription(dynamicObject);
            }
        } else {
            // Seeds the page cache with the current event's number, view number and name, so that
            // a later service change in propertyChanged can build the combined number without
            // re-reading the event.
            DynamicObject event = (DynamicObject) this.getModel().getValue(EVENT);
            if (event != null) {
                String eventNumber = event.getString(NUMBER);
                String eventName = event.getString(NAME);
                getPageCache().put(EVENTNUMBER, eventNumber);
                getPageCache().put("eventviewnumber", event.getString("numberview"));
                getPageCache().put(EVENTNAME, eventName);
            }
            DynamicObject service = (DynamicObject) this.getModel().getValue(SERVICE);
            if (service != null) {
                String serviceNumber = service.getString(NUMBER);
                String serviceName = service.getString(NAME);
                getPageCache().put(SERVICENUMBER, serviceNumber);
                getPageCache().put(SERVICENAME, serviceName);
                // Makes the config field required only when the bound service has a config form.
                setMustInput(service);
            }
            // A new form has no pk id, so the save button is changed only for saved records; it is
            // hidden when PluginUtil.judgePreinsData returns true for this id.
            Object id = BusinessSubscriptionModelPlugin.getPKID(getView());
            if (id != null) {
                this.getView().setVisible(!PluginUtil.judgePreinsData(EVT_SUBSCRIPTION, id), new String[]{BTNSAVE});
            }
        }
        // Runs in both branches. The config field is disabled when the service has no config form,
        // and this step never enables it again.
        DynamicObject service = (DynamicObject) this.getModel().getValue(SERVICE);
        if (service != null) {
            DynamicObject config = service.getDynamicObject(CONFIG);
            if (config == null) {
                this.getView().setEnable(Boolean.valueOf(false), new String[]{SERVICECONFIG});
            }
        }
    }

    /**
     * Because the field is required only when a config form exists, a service without one can be
     * saved with an empty config.
     */
    private void setMustInput(DynamicObject service) {
        // 表单配置不为空必录，否则非必录
        if (service != null && service.get(CONFIG) != null) {
            FieldEdit operationField = getControl(SERVICECONFIG);
            operationField.setMustInput(Boolean.TRUE);
        } else {
            FieldEdit operationField = getControl(SERVICECONFIG);
            operationField.setMustInput(Boolean.FALSE);
        }
    }

    @Override
    public void click(EventObject evt) {
        // 强制要求必须先选中事件
        DynamicObject event = (DynamicObject) this.getModel().getValue(EVENT);
        if (event == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选中要订阅的事件。", "BusinessSubscriptionModelPlugin_1", "bos-bec-formplugin", new Object[0]), Integer.valueOf(3000));
            return;
        }
        String key = ((Control) evt.getSource()).getKey();
        if (SERVICECONFIG.equals(key)) {
            // 判断是否选了服务
            DynamicObject service = (DynamicObject) this.getModel().getValue(SERVICE);
            if (service == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选中要执行的服务。", "BusinessSubscriptionModelPlugin_2", "bos-bec-formplugin", new Object[0]), Integer.valueOf(3000));
                return;
            }
            // 判断该服务是否可以被配置
            DynamicObject config = service.getDynamicObject(CONFIG);
            if (config != null) {
                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId(config.getString(NUMBER));
                String eventType = event.getString(EVENTTYPE);
                // Only "cosmic" events pass entity id and number; if such an event's entity record
                // is gone, the form stops and asks the user to delete the subscription.
                if (EVENTTYPE_COSMIC.equals(eventType)) {
                    if (event.getDynamicObject(ENTITY) == null) {
                        this.getView().showTipNotification(ResManager.loadKDString("实体已不存在，请删除订阅。", "BusinessSubscriptionModelPlugin_14", "bos-bec-formplugin", new Object[0]), Integer.valueOf(3000));
                        return;
                    }
                    parameter.setCustomParam(ENTITY, event.getDynamicObject(ENTITY).get("id"));
                    parameter.setCustomParam(ENTITYNUMBER_PARAMS, event.getDynamicObject(ENTITY).get(NUMBER));
                }
                parameter.setCustomParam(EVENTNUMBER, event.getString(NUMBER));
                // The passoperparam flag is sent only when PluginUtil.judgePassoperparam accepts
                // the event number.
                if (PluginUtil.judgePassoperparam(event.getString(NUMBER))) {
                    parameter.setCustomParam(PASSOPERPARAM, true);
                }
                parameter.setCustomParam(EVENTTYPE, event.get(EVENTTYPE));
                // The stored config goes in as a parameter, so the config form can show the values
                // saved before.
                parameter.setCustomParam(CONFIG, this.getModel().getValue(SERVICECONFIG));
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                Object id = BusinessSubscriptionModelPlugin.getPKID(getView());
                if (id != null) {
                    // ISPRESET is sent as "false" only for saved records where judgePreinsData
                    // returns true; in all other cases it is not sent.
                    if (PluginUtil.judgePreinsData(EVT_SUBSCRIPTION, id)) {
                        parameter.setCustomParam(ISPRESET, "false");
                    }
                }
                // closedCallBack picks up the result by this action id and stores it in the
                // service config field.
                parameter.setCloseCallBack(new CloseCallBack(this, "configCloseCallBack"));
                this.getView().showForm(parameter);
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("还没有设置服务配置页面，请在“服务目录”中设置相应属性的信息。", "BusinessSubscriptionModelPlugin_11", "bos-bec-formplugin", new Object[0]), Integer.valueOf(3000));
            }
        } else if (CONDITION.equals(key)) {
            // The field key CONDITION becomes the close-callback action id, so closedCallBack's
            // CONDITION branch gets the rule editor's result.
            this.openConditionalRule(this.getView(), EVENTCONFIG, CONDITION);
        } else if (NOTIFYTEXT.equals(key)) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("evt_automsg");
            parameter.setCaption(ResManager.loadKDString("失败通知", "BusinessSubscriptionModelPlugin_3", "bos-bec-formplugin", new Object[0]));
            // The failure-notice form gets the service config as "params" and the stored error
            // notice as "config"; the "notify" flag is always true here.
            parameter.setCustomParam(SERVICEARGS_PARAMS, this.getModel().getValue(SERVICECONFIG));
            DynamicObject entity = event.getDynamicObject(ENTITY);
            if (entity != null) {
                parameter.setCustomParam(ENTITY, entity.get("id"));
                parameter.setCustomParam(ENTITYNUMBER_PARAMS, entity.get(NUMBER));
            }
            parameter.setCustomParam(EVENTNUMBER, event.getString(NUMBER));
            parameter.setCustomParam(EVENTTYPE, event.get(EVENTTYPE));
            // The stored error-notice JSON is passed back in, so reopening the form shows the
            // saved notice.
            parameter.setCustomParam(CONFIG, this.getModel().getValue(ERRORNOTIFY));
            parameter.setCustomParam("notify", true);
            Object id = BusinessSubscriptionModelPlugin.getPKID(getView());
            if (id != null) {
                if (PluginUtil.judgePreinsData(EVT_SUBSCRIPTION, id)) {
                    parameter.setCustomParam(ISPRESET, "false");
                }
            }
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            // On close, the returned object is stored in errornotify, and its receiver value is
            // shown in notifytext.
            parameter.setCloseCallBack(new CloseCallBack(this, "notifyCloseCallBack"));
            this.getView().showForm(parameter);
        } else if (EXECUTOR.equals(key)) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("evt_participantplugin");
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCloseCallBack(new CloseCallBack(this, "participantCloseCallBack"));
            parameter.setCaption(ResManager.loadKDString("设置操作执行人", "BusinessSubscriptionModelPlugin_4", "bos-bec-formplugin", new Object[0]));
            parameter.setCustomParam(EVENTNUMBER, event.getString(NUMBER));
            // The entity number is read through the "entity.number" path on the event, not by
            // loading the entity object as the other branches do.
            parameter.setCustomParam(ENTITYNUMBER_PARAMS, event.getString("entity.number"));
            parameter.setCustomParam(EVENTTYPE, event.getString(EVENTTYPE));
            // The current executor value goes in as the receiver, so the participant form opens
            // with the present choice.
            parameter.setCustomParam(RECEIVER, this.getModel().getValue(EXECUTORVALUE));
            Object id = BusinessSubscriptionModelPlugin.getPKID(getView());
            if (id != null) {
                if (PluginUtil.judgePreinsData(EVT_SUBSCRIPTION, id)) {
                    parameter.setCustomParam(ISPRESET, "false");
                }
            }
            this.getView().showForm(parameter);
        }
    }

    /**
     * Opens the condition-rule editor as a modal form and returns its page id. It reads the saved
     * rule from realcondition and sends it back as the "value" parameter, and it needs an event in
     * the model, which click checks before calling it.
     */
    public String openConditionalRule(IFormView view, String type, String actionId) {
        String value = (String) this.getModel().getValue(REALCONDITION);
        JSONObject conditionRule = null;
        // An empty realcondition leaves conditionRule null, so the editor opens with a null value.
        if (StringUtils.isNotEmpty(value)) {
            conditionRule = SerializationUtils.fromJsonString(value, JSONObject.class);
        }

        // Context the rule editor reads: it marks the request as "exeConditionRule", gives it an
        // empty model, and names EVENTCONFIG as both the property and the node item.
        Map<String, Object> context = new HashMap<>();
        context.put("type", "exeConditionRule");
        context.put("model", new JSONObject());
        context.put("property", EVENTCONFIG);

        Map<String, Object> nodeProperties = new HashMap<>();
        nodeProperties.put("itemId",  EVENTCONFIG);
        context.put("nodeProperties", nodeProperties);

        Map<String, Object> params = new HashMap<>();
        params.put("context", context);
        params.put("value", conditionRule != null ? conditionRule.toJSONString() : null);

        String typeName = ResManager.loadKDString("执行条件", "BusinessSubscriptionModelPlugin_5", "bos-bec-formplugin", new Object[0]);
        FormShowParameter parameter = new FormShowParameter();
        // The caller's actionId becomes the callback id, so the caller chooses which
        // closedCallBack branch handles the result.
        parameter.setCloseCallBack(new CloseCallBack(this, actionId));
        parameter.setFormId("wf_conditionrule_update");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setShowTitle(false);
        parameter.setCaption(typeName);
        parameter.setCustomParams(params);
        parameter.setCustomParam("openType", "subscription");
        DynamicObject event = (DynamicObject) this.getModel().getValue(EVENT);
        // The "entityId" parameter holds the event's own id, not the id of its entity.
        parameter.setCustomParam("entityId", event.getString("id"));
        DynamicObject entity = event.getDynamicObject(ENTITY);
        if (entity != null) {
            parameter.setCustomParam(ENTITYNUMBER_PARAMS, entity.getString(NUMBER));
        }
        parameter.setCustomParam(EVENTNUMBER, event.getString(NUMBER));
        parameter.setHasRight(true);
        view.showForm(parameter);
        logger.info(String.format("CloseCallBack的ActionId为：%s", parameter.getCloseCallBack().getActionId()));
        logger.info(String.format("CloseCallBack的ActionId为" + view.getPageId()));
        return parameter.getPageId();
    }

    /**
     * The cached numbers and names are read first, so a change to one side can be combined with
     * the other side's last known values.
     */
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        String eventNumber = this.getPageCache().get("eventnumber");
        String eventViewNumber = this.getPageCache().get("eventviewnumber");
        String serviceNumber = this.getPageCache().get("servicenumber");
        String eventName = this.getPageCache().get(EVENTNAME);
        String serviceName = this.getPageCache().get(SERVICENAME);
        // A change of event either clears number, name and the cached event data, or recomputes
        // them. When a service is cached, the number becomes "<event number>.<service number>":
        // event "bill.audit" with service "notify" gives "bill.audit.notify".
        if (EVENT.equals(propName)) {
            this.getModel().getDataEntity();
            DynamicObject event = (DynamicObject) this.getModel().getValue(EVENT);
            if (event == null) {
                this.getModel().setValue("eventnumber", "");
                this.getPageCache().put(EVENTNUMBER, "");
                this.getPageCache().put(EVENTNAME, "");
                this.getModel().setValue(NUMBER, "");
                this.getModel().setValue(NAME, "");
            } else {
                // This branch builds the number from the event's number, while the service branch
                // uses the event's view number.
                eventNumber = event.getString(NUMBER);
                eventViewNumber = event.getString("numberview");
                eventName = event.getString(NAME);
                this.getPageCache().put(EVENTNUMBER, eventNumber);
                this.getPageCache().put("eventviewnumber", eventViewNumber);
                this.getPageCache().put(EVENTNAME, eventName);
                this.getModel().setValue("eventnumber", eventNumber);
                if (!isEmpty(serviceNumber) && !isEmpty(serviceName)) {
                    String number = StringUtils.isEmpty(serviceNumber) ? eventNumber : String.format("%s.%s", eventNumber, serviceNumber);
                    String name = StringUtils.isEmpty(serviceName) ? eventName : String.format("%s.%s", eventName, serviceName);
                    this.getModel().setValue(NUMBER, number);
                    this.getModel().setValue(NAME, name);
                }
            }
            // Condition, service config and failure notice were built for the earlier event, so
            // any event change clears all five fields.
            this.getModel().setValue(CONDITION, "");
            this.getModel().setValue(REALCONDITION, "");
            this.getModel().setValue(SERVICECONFIG, "");
            this.getModel().setValue(NOTIFYTEXT, "");
            this.getModel().setValue(ERRORNOTIFY, "");
        } else if (SERVICE.equals(propName)) {
            // A change of service recomputes the number from the cached event view number. For
            // example, view number "billaudit" with service "notify" gives "billaudit.notify", and
            // the name is formed the same way from both names.
            DynamicObject service = (DynamicObject) this.getModel().getValue(SERVICE);
            setMustInput(service);
            if (service != null) {
                serviceNumber = service.getString(NUMBER);
                serviceName = service.getString(NAME);
                this.getPageCache().put(SERVICENUMBER, serviceNumber);
                this.getPageCache().put(SERVICENAME, serviceName);
                this.getModel().setValue("servicenumber", serviceNumber);
                if (!isEmpty(eventNumber) && !isEmpty(eventName)) {
                    String number = StringUtils.isEmpty(eventViewNumber) ? serviceNumber : String.format("%s.%s", eventViewNumber, serviceNumber);
                    String name = StringUtils.isEmpty(eventName) ? serviceName : String.format("%s.%s", eventName, serviceName);
                    this.getModel().setValue(NUMBER, number);
                    this.getModel().setValue(NAME, name);
                }
                // The config field is enabled only when the new service has a config form, which
                // matches the rule in setMustInput.
                if (service != null) {
                    DynamicObject config = service.getDynamicObject(CONFIG);
                    this.getView().setEnable(Boolean.valueOf(config != null), new String[]{SERVICECONFIG});
                }
            } else {
                // Clearing the service also blanks the cached service data and the number and
                // name, so a later event change does not rebuild the number from the removed
                // service.
                this.getPageCache().put(SERVICENUMBER, "");
                this.getPageCache().put(SERVICENAME, "");
                this.getModel().setValue(NUMBER, "");
                this.getModel().setValue(NAME, "");
            }
            // The config belongs to the earlier service, so every service change clears it,
            // including a change to null.
            this.getModel().setValue(SERVICECONFIG, "");
        } else if (CONDITION.equals(propName)) {
            // When the shown condition text is emptied, the stored rule JSON is cleared too, so
            // the two fields do not disagree.
            if (StringUtils.isEmpty(this.getModel().getValue(CONDITION).toString())) {
                this.getModel().setValue(REALCONDITION, "");
            }
        } else if (EXECUTOR.equals(propName)) {
            // Blanking the executor text also clears the stored executor value that is passed to
            // the participant form.
            if (StringUtils.isEmpty(this.getModel().getValue(EXECUTOR).toString())) {
                this.getModel().setValue(EXECUTOR, "");
                this.getModel().setValue(EXECUTORVALUE, "");
            }
        }
    }

    /**
     * Trims before testing, so "  " counts as empty as well as null and "".
     */
    private boolean isEmpty(Object obj) {
        return obj == null || "".equals(obj.toString().trim());
    }

    /**
     * Routes each sub-form's result by action id. A null return data, as when a sub-form closes
     * without returning anything, leaves the model unchanged in every branch.
     */
    public void closedCallBack(ClosedCallBackEvent event) {
        String actionId = event.getActionId();
        logger.info(String.format("actionId为：%s", actionId));
        if ("configCloseCallBack".equals(actionId)) {
            JSONObject ret = (JSONObject) event.getReturnData();
            if (ret != null) {
                this.getModel().setValue(SERVICECONFIG, event.getReturnData());
            }
        } else if (CONDITION.equals(actionId)) {
            // The rule editor returns a map. Its "expression" is shown in the condition field, and
            // the whole map is stored as JSON in realcondition, which openConditionalRule reads
            // the next time it opens.
            Map ret = (Map) event.getReturnData();
            logger.info(String.format("条件规则页面的返回数据为：%s", ret));
            if (ret != null) {
                this.getModel().setValue(CONDITION, ret.get("expression"));
                logger.info(String.format("执行条件控件展示数据为：%s", ret.get("expression")));
                this.getModel().setValue(REALCONDITION, SerializationUtils.toJsonString(ret));
                this.getPageCache().put("value", SerializationUtils.toJsonString(ret));
            }
        } else if ("notifyCloseCallBack".equals(actionId)) {
            // The returned notice object is stored whole in errornotify; only its receiver value
            // is shown as text.
            JSONObject ret = (JSONObject) event.getReturnData();
            if (ret != null) {
                this.getModel().setValue(ERRORNOTIFY, event.getReturnData());
                this.getModel().setValue(NOTIFYTEXT, ret.get(RECEIVER));
            }
        } else if ("participantCloseCallBack".equals(actionId)) {
            JSONObject returnData = (JSONObject) event.getReturnData();
            if (returnData != null) {
                // The participant form returns a display value under "receiver" and the stored
                // value under "receivervalue".
                this.getModel().setValue(EXECUTOR, returnData.get(RECEIVER));
                this.getModel().setValue(EXECUTORVALUE, returnData.get("receivervalue"));
            }
        }
    }

    /**
     * Compiles the pattern on each call and returns true if find() locates a match anywhere in the
     * value; only anchors in the pattern make it a whole-string test.
     */
    public boolean matchPattern(String patternStr, String value) {
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(value);
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Only Save operations are checked; any other operation passes through.
        if (args.getSource() instanceof Save) {
            Object id = getPKID(getView());
            // 判断编码规则
            String number = this.getModel().getValue(NUMBER).toString();
            if (number != null && matchPattern(PROCESS_NUMBER_REGULAR, number)) {
                if (number.length() > 80) {
                    this.getView().showTipNotification(ResManager.loadKDString("订阅编码长度不能超过80个字符。","BusinessSubscriptionModelPlugin_7", "bos-bec-formplugin", new Object[0]));
                    args.setCancel(Boolean.TRUE);
                }
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("订阅编码请使用字母、数字、下划线或点的组合方式，且必须以字母开头。","BusinessSubscriptionModelPlugin_6", "bos-bec-formplugin", new Object[0]));
                args.setCancel(Boolean.TRUE);
            }
            // 判断订阅编码是否存在
            QFilter qFilter = new QFilter("number", "=", String.valueOf(this.getModel().getValue("number")));
            DynamicObject querySub = BusinessDataServiceHelper.loadSingle(EVT_SUBSCRIPTION, "id", new QFilter[]{qFilter});
            if (querySub != null && !Long.valueOf(querySub.getLong("id")).equals(id)) {
                this.getView().showTipNotification(ResManager.loadKDString("您输入的编码已存在，请重新输入。", "BusinessSubscriptionModelPlugin_8", "bos-bec-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            //不支持消息事件和发送消息服务的绑定
            DynamicObject serviceNumberObj = (DynamicObject) getModel().getValue(SERVICE);
            DynamicObject eventNumberObj = (DynamicObject) getModel().getValue(EVENT);
            if (null != serviceNumberObj && null != eventNumberObj) {
                String serviceNumber = (String) serviceNumberObj.get(NUMBER);
                String eventNumber = (String) eventNumberObj.get(NUMBER);
                if (MESSAGE_EVENTS.contains(eventNumber) && FILTER_EVENT.equalsIgnoreCase(serviceNumber)) {
                    this.getView().showTipNotification(ResManager.loadKDString("不支持消息事件和发送消息服务的绑定，请重新设置。",
                            "BusinessSubscriptionModelPlugin_13", "bos-bec-formplugin", new Object[0]));
                    args.setCancel(Boolean.TRUE);
                    return;
                }
            }
            // 判断目前该事件有无相同服务的订阅存在
            if (!"true".equals(this.getPageCache().get(CONFIRMSAVE))) {
                DynamicObject event = (DynamicObject) this.getModel().getValue(EVENT);
                DynamicObject service = (DynamicObject) this.getModel().getValue(SERVICE);
                QFilter eventFilter = new QFilter(EVENT, "=", event.getPkValue());
                QFilter serviceFilter = new QFilter(SERVICE, "=", service.getPkValue());
                if (QueryServiceHelper.exists(EVT_SUBSCRIPTION, new QFilter[]{eventFilter, serviceFilter})) {
                    if (QueryServiceHelper.query(EVT_SUBSCRIPTION, "id", new QFilter[]{eventFilter, serviceFilter}).size() == 1 && null == id) {
                        // The save is cancelled first; if the user answers Yes, confirmCallBack
                        // runs it again with the CONFIRMSAVE flag set.
                        args.setCancel(true);
                        String information = ResManager.loadKDString("当前所选事件已存在相同服务的订阅，是否继续保存？"
                                , "BusinessSubscriptionModelPlugin_12", "bos-bec-formplugin", new Object[0]);
                        this.getView().showConfirm(information, MessageBoxOptions.YesNo,
                                new ConfirmCallBackListener(EXISTSUBSCRIPTIONCONFIRM));
                    } else if (QueryServiceHelper.query(EVT_SUBSCRIPTION, "id", new QFilter[]{eventFilter, serviceFilter}).size() > 1) {
                        args.setCancel(true);
                        String information = ResManager.loadKDString("当前所选事件已存在相同服务的订阅，是否继续保存？"
                                , "BusinessSubscriptionModelPlugin_12", "bos-bec-formplugin", new Object[0]);
                        this.getView().showConfirm(information, MessageBoxOptions.YesNo,
                                new ConfirmCallBackListener(EXISTSUBSCRIPTIONCONFIRM));
                    }
                }
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        // The flag is set before the save is called again, so beforeDoOperation skips the
        // duplicate prompt. It is removed after invokeOperation returns, so the next save is
        // checked again. Any answer but Yes leaves the save cancelled.
        String callBackId = e.getCallBackId();
        if (EXISTSUBSCRIPTIONCONFIRM.equals(callBackId)) {
            if ("Yes".equals(e.getResult().name())) {
                this.getPageCache().put(CONFIRMSAVE, "true");
                getView().invokeOperation(SAVE);
                this.getPageCache().remove(CONFIRMSAVE);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        // Reloads the subscriptions that were saved and groups their event numbers by the part
        // before the first dot. Each group is added to a set under
        // "<accountId>.evt.cacheEvent.<group>": in account 100, "system.appview_refr_startsyn"
        // goes to "100.evt.cacheEvent.system".
        String key = evt.getOperateKey();
        if (SAVE.equals(key)) {
            List<Object> savedPks = evt.getOperationResult().getSuccessPkIds();
            DynamicObject[] savedSubscriptions = BusinessDataServiceHelper.load(savedPks.toArray(),
                    MetadataServiceHelper.getDataEntityType(EVT_SUBSCRIPTION));
            // 每个分组对应的事件编码集合
            Map<String, List<String>> needCachedEvtNums = new HashMap<>();
            for (DynamicObject o : savedSubscriptions) {
                // 事件编码
                String evtNumber = o.getString("eventnumber");
                String groupNumber;
                // 事件编码中包含 . 的则第一段为分组编码
                if(evtNumber.contains(".")) {
                    // 如：system.appview_refr_startsyn的分组为system
                    groupNumber = evtNumber.split("\\.")[0];
                } else {
                    // 否则分组为defaultGroup
                    groupNumber = "defaultGroup";
                }
                // A group's list is created the first time one of its events appears, so one save
                // adds a single set update per group.
                List<String> groupEvtNums = needCachedEvtNums.get(groupNumber);
                if (groupEvtNums == null) {
                    groupEvtNums = new ArrayList<>();
                    needCachedEvtNums.put(groupNumber, groupEvtNums);
                }
                groupEvtNums.add(evtNumber);
            }
            DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
                    .getDistributeSessionlessCache("workflow", new DistributeCacheHAPolicy());
            StringBuilder sb = new StringBuilder();
            // The prefix has the form "<accountId>.evt.cacheEvent"; each group key adds ".<group>"
            // to it.
            sb.append(RequestContext.get().getAccountId() + ".").append("evt").append("." + "cacheEvent");
            Set<Map.Entry<String, List<String>>> entrySet = needCachedEvtNums.entrySet();
            for (Map.Entry<String, List<String>> entry : entrySet) {
                String cacheKey = String.format("%s.%s", sb, entry.getKey());
                // Adds the group's event numbers to the set in the "workflow" distributed cache,
                // passing Integer.MAX_VALUE as the last argument.
                cache.addToSet(cacheKey, entry.getValue().toArray(new String[]{}), Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Returns the pk id from the form's show parameter; callers treat null as a new, unsaved
     * subscription.
     */
    private static Object getPKID(IFormView view) {
        BaseShowParameter baseShowParameter = (BaseShowParameter) view.getFormShowParameter();
        return baseShowParameter.getPkId();
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String fieldKey = evt.getProperty().getName();
        if (SERVICE.equals(fieldKey)) {
            DynamicObject event = (DynamicObject) getModel().getValue(EVENT);
            if (event == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选取事件。", "BusinessSubscriptionModelPlugin_9", "bos-bec-formplugin", new Object[0]), Integer.valueOf(3000));
                evt.setCancel(true);
                return;
            }
            QFilter qFilter = null;
            if (MESSAGE_EVENTS.contains(event.get("number"))) {
                qFilter = new QFilter("number", "!=", FILTER_EVENT);
            }
            ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
            showParameter.getListFilterParameter().setFilter(qFilter);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        Object id = BusinessSubscriptionModelPlugin.getPKID(getView());
        if (null != id) {
            Boolean judgePreinsData = PluginUtil.judgePreinsData(EVT_SUBSCRIPTION, id);
            if (judgePreinsData) {
                getModel().setDataChanged(false);
            }
        }
    }

    /**
     * 获取所有以number开头的订阅编号
     */
    private List<String> getAllSubscription(String number) {
        // The LIKE parameter is the prefix plus "%", so "abc_copy" brings back numbers such as
        // "abc_copy", "abc_copy1" and "abc_copy12".
        List<String> subscriptionNumbers = new ArrayList<>();
        // try-with-resources closes the DataSet. A failed query is only logged, and the method
        // returns the numbers read so far, possibly none.
        try (DataSet ds = DB.queryDataSet("getAllSubscription", DBRoute.workflow, getAllSubscriptionSQL(),
                new Object[]{number + "%"})) {
            Iterator<Row> iter = ds.iterator();
            while (iter.hasNext()) {
                Row row = iter.next();
                String subscriptionNumber = (String) row.get("fnumber");
                subscriptionNumbers.add(subscriptionNumber);
            }
        } catch (Exception e) {
            logger.info("statisticsData方法数据查询失败，异常信息：" + e.getMessage());
        }
        return subscriptionNumbers;
    }

    /**
     * 按编码前缀查询订阅编号的SQL，前缀以参数传入
     */
    private String getAllSubscriptionSQL() {
        StringBuilder sql = new StringBuilder();
        sql.append("select fnumber ");
        sql.append("from t_evt_subscription ");
        sql.append("where fnumber  like ?");
        return sql.toString();
    }

    /**
     * 复制原有订阅信息
     */
    private void copyFromOldSubscription(DynamicObject dynamicObject) {
        // Copies event, service, config, condition, executor, error handling, notice, status and
        // flags into the new form. The number is not copied here; assignNumberFromOldSubscription
        // sets it afterwards.
        DynamicObject event = (DynamicObject) dynamicObject.get(EVENT);
        DynamicObject service = (DynamicObject) dynamicObject.get(SERVICE);
        String serviceconfig = (String) dynamicObject.get(SERVICECONFIG);
        String status = (String) dynamicObject.get(STATUS);
        String condition = (String) dynamicObject.get(CONDITION);
        String executor = (String) dynamicObject.get(EXECUTOR);
        String executorvalue = (String) dynamicObject.get(EXECUTORVALUE);
        String realcondition = (String) dynamicObject.get(REALCONDITION);
        String errorstrategy = (String) dynamicObject.get(ERRORSTRATEGY);
        String notifytext = (String) dynamicObject.get(NOTIFYTEXT);
        String errornotify = (String) dynamicObject.get(ERRORNOTIFY);
        String eventnumber = (String) dynamicObject.get(EVENTNUMBER);
        String servicenumber = (String) dynamicObject.get(SERVICENUMBER);
        boolean isconcurrent = (boolean) dynamicObject.get(ISCONCURRENT);
        boolean ismodified = (boolean) dynamicObject.get(ISMODIFIED);
        this.getModel().setValue(EVENT, event);
        this.getModel().setValue(SERVICE, service);
        this.getModel().setValue(SERVICECONFIG, serviceconfig);
        this.getModel().setValue(ISCONCURRENT, isconcurrent);
        this.getModel().setValue(STATUS, status);
        this.getModel().setValue(CONDITION, condition);
        this.getModel().setValue(EXECUTOR, executor);
        this.getModel().setValue(EXECUTORVALUE, executorvalue);
        this.getModel().setValue(REALCONDITION, realcondition);
        this.getModel().setValue(ERRORSTRATEGY, errorstrategy);
        this.getModel().setValue(NOTIFYTEXT, notifytext);
        this.getModel().setValue(ERRORNOTIFY, errornotify);
        this.getModel().setValue(EVENTNUMBER, eventnumber);
        this.getModel().setValue(SERVICENUMBER, servicenumber);
        this.getModel().setValue(ISMODIFIED, ismodified);
    }

    /**
     * 根据原订阅编码生成复制后的编码
     */
    private void assignNumberFromOldSubscription(DynamicObject dynamicObject) {
        // 原订阅编码
        String number = (String) dynamicObject.get(NUMBER);
        // 原订阅编码_copy
        number += COPY;
        QFilter qFilter = new QFilter(NUMBER, "=", number);
        // Only when "<old>_copy" already exists is the prefix query run; otherwise no prefix
        // search is made.
        if (QueryServiceHelper.exists(EVT_SUBSCRIPTION, new QFilter[]{qFilter})) {
            // 原订阅编码_copy+？
            List<String> allSubscription = getAllSubscription(number);
            // The new number is the highest numeric suffix after "<old>_copy", plus one. Example:
            // if "abc_copy", "abc_copy1" and "abc_copy3" are stored, the suffixes are "", "1" and
            // "3", so index ends at 3 and the form gets "abc_copy4". Empty suffixes are left out
            // of the count, and so are suffixes that still contain "_copy", such as the one in
            // "abc_copy_copy", or that are not all digits, such as the one in "abc_copy_a".
            int index = 0;
            for (int i = 0; i < allSubscription.size(); i++) {
                String subscriptionNumberIndex = allSubscription.get(i).substring(number.length(),
                        allSubscription.get(i).length());
                if (subscriptionNumberIndex.length() != 0 && !subscriptionNumberIndex.contains(COPY)
                        && subscriptionNumberIndex.matches("\\d+")) {
                    if (Integer.parseInt(subscriptionNumberIndex) > index) {
                        index = Integer.parseInt(subscriptionNumberIndex);
                    }
                }
            }
            number = number.substring(0, number.length());
            // Adds index plus one. If only "abc_copy" exists, index stays 0 and the form gets
            // "abc_copy1".
            number += (index + 1);
            this.getModel().setValue(NUMBER, number);
        } else {
            this.getModel().setValue(NUMBER, number);
        }
    }
}
