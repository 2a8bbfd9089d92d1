/*
 * Runs the dialog that edits one return-value setting of a business event. afterCreateNewData
 * unpacks the JSON in the custom param configtypejson into the type, description, attribute and
 * entity fields, then decides whether the fields and the OK button are enabled. propertyChanged
 * reacts to a type change: it shows either the entity field or the attribute field, clears the
 * other one and rewrites the description. A click on btnok runs affirm, which checks the fields
 * and returns a JSON object to the parent view before closing. The parent view's show parameter
 * must be a BillShowParameter, or the casts here fail.
 */
package kd.bos.bec.event.formplugin;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bec.util.PluginUtil;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 业务事件新增返回值配置插件
 */
public class BusinessEventConfigAddPlugin extends AbstractFormPlugin {

    /**
     * These keys name both the model fields and the keys of the JSON that comes in and goes back,
     * so renaming one changes the format the parent sees.
     */
    private final static String TYPE = "type";
    private final static String DESCRIPTION = "description";
    private final static String ATTRIBUTE = "attribute";
    private final static String ENTITYID = "entityid";
    /**
     * The type codes below are the values held by the type field and by the JSON "type" key;
     * affirm and propertyChanged branch on these exact strings.
     */
    private final static String VALETYPE_ENUM = "enum";
    private final static String VALETYPE_STRING = "String";
    private final static String VALETYPE_NUMBER = "number";
    private final static String VALETYPE_DATE = "date";
    private final static String VALETYPE_F7 = "DynamicObject";
    private final static String VALETYPE_BOOLEAN = "boolean";
    /**
     * The OK button is also listed in every setEnable call below, so locking the fields also
     * blocks confirming.
     */
    private final static String CONFIRM = "btnok";

    /**
     * 注册事件
     */
    @Override
    public void registerListener(EventObject e) {
        // Only click events are registered; click passes them to affirm only when the source key
        // matches btnok.
        addClickListeners(CONFIRM);
    }

    /**
     * 界面刷新后添加初始数据
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        //根据单据状态控制编辑
        BillShowParameter formShowParameter = (BillShowParameter) getView().getParentView().getFormShowParameter();
        // When the param is absent or blank, every field keeps its default and neither the entity
        // field nor the attribute field is shown.
        Object configtypejson = getView().getFormShowParameter().getCustomParam("configtypejson");
        if (!isEmpty(configtypejson)) {
            String controlType;
            String description;
            JSONObject object = JSONObject.parseObject(String.valueOf(configtypejson));
            controlType = object.getString(TYPE);
            description = object.getString(DESCRIPTION);
            this.getModel().setValue(TYPE, controlType);
            this.getModel().setValue(DESCRIPTION, description);
            //控制实体与枚举的显示，必录
            //1、选择实体时，显示实体值域
            if (VALETYPE_F7.equals(controlType)) {
                // For the entity type, the JSON carries an entity number, which is mapped to the
                // id of the bos_formmeta row with that number. If no row matches, the field stays
                // empty and affirm rejects the dialog until an entity is chosen.
                FieldEdit entityField = (FieldEdit) this.getControl(ENTITYID);
                entityField.setMustInput(Boolean.TRUE);
                this.getView().setVisible(Boolean.TRUE, new String[]{ENTITYID});
                String entityNumber = object.getString(ENTITYID);
                if (!isEmpty(entityNumber)) {
                    DynamicObject formMeta = BusinessDataServiceHelper.loadSingle("bos_formmeta", "id", new QFilter[]{new QFilter("number", "=", entityNumber)});
                    if (formMeta != null) {
                        this.getModel().setValue(ENTITYID, formMeta.getPkValue());
                    }
                }
                //2、选择枚举时，显示属性值域
            } else if (VALETYPE_ENUM.equals(controlType) || VALETYPE_BOOLEAN.equals(controlType)) {
                FieldEdit attributeField = (FieldEdit) this.getControl(ATTRIBUTE);
                attributeField.setMustInput(Boolean.TRUE);
                this.getView().setVisible(Boolean.TRUE, new String[]{ATTRIBUTE});
                Object attribute = object.get(ATTRIBUTE);
                this.getModel().setValue(ATTRIBUTE, attribute);
            }
        }

        // The iscustom param is cast and unboxed, so it must be present. When it is false,
        // everything is locked. When it is true, everything is locked if any evt_subscription row
        // references the parent's event. Otherwise the lock follows PluginUtil.judgePreinsData for
        // that evt_event id. A parent with no pk leaves the fields enabled.
        Boolean isCustom = (Boolean) getView().getFormShowParameter().getCustomParam("iscustom");
        if (isCustom) {
            Object id = getPKID(this.getView().getParentView());
            if (id != null) {
                // The parent pk is converted through its string form, so it must be numeric.
                Long idLong = Long.valueOf(id.toString());
                QFilter qFilter = new QFilter("event", "=", idLong);
                if (QueryServiceHelper.exists("evt_subscription", new QFilter[]{qFilter})) {
                    this.getView().setEnable(Boolean.FALSE, new String[]{TYPE, DESCRIPTION, ATTRIBUTE, ENTITYID, CONFIRM});
                } else {
                    this.getView().setEnable(!(PluginUtil.judgePreinsData("evt_event", idLong)), new String[]{TYPE, DESCRIPTION, ATTRIBUTE, ENTITYID, CONFIRM});
                }
            }
        } else {
            this.getView().setEnable(Boolean.FALSE, new String[]{TYPE, DESCRIPTION, ATTRIBUTE, ENTITYID, CONFIRM});
        }
        // A parent bill in VIEW status locks everything, whatever the custom-event checks above
        // decided.
        if ("VIEW".equals(formShowParameter.getBillStatus().toString())) {
            this.getView().setEnable(Boolean.FALSE, new String[]{TYPE, DESCRIPTION, ATTRIBUTE, ENTITYID, CONFIRM});
        }

    }

    /**
     * Reads the pk from the given view's show parameter. That view must have been opened with a
     * BillShowParameter.
     */
    private static Object getPKID(IFormView view) {
        BillShowParameter formShowParameter = (BillShowParameter) view.getFormShowParameter();
        return formShowParameter.getPkId();
    }

    /**
     * 值是否为空
     */
    private boolean isEmpty(Object value) {
        // Text that is only whitespace counts as empty, e.g. "  " gives true. Non-string values
        // are tested through toString.
        if (value == null || "".equals(value.toString().trim())) {
            return true;
        }
        return false;
    }

    @Override
    public void click(EventObject evt) {
        // The key is lowercased and then compared ignoring case, so any casing of btnok triggers
        // affirm.
        String key = ((Control) evt.getSource()).getKey().toLowerCase();
        if (CONFIRM.equalsIgnoreCase(key)) {
            affirm();
        }
    }

    /**
     * 确定事件返回值到父界面
     */
    public void affirm() {
        // On any failed check, affirm shows a tip and returns without sending data, so the dialog
        // stays open. Every result has type, description and ismulti set to false, plus one extra
        // key that depends on the type.
        JSONObject result = new JSONObject();
        //返回结果类型，描述
        String controlType = (String) this.getModel().getValue(TYPE);
        if (isEmpty(controlType)) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择返回结果类型。", "BusinessEventConfigAddPlugin_0", "bos-bec-formplugin", new Object[0]));
            return;
        }
        String description = (String) this.getModel().getValue(DESCRIPTION);
        result.put(TYPE, controlType);
        result.put(DESCRIPTION, description);
        result.put("ismulti", Boolean.FALSE);
        //当返回值为实体类型时，返回实体值，单多据
        switch (controlType) {
            case VALETYPE_F7:
                // This returns the entity number, not its id, matching the number that
                // afterCreateNewData maps back to an id. The dialog stays open until an entity is
                // chosen.
                DynamicObject entity = (DynamicObject) this.getModel().getValue(ENTITYID);
                if (entity == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择实体。", "BusinessEventConfigAddPlugin_1", "bos-bec-formplugin", new Object[0]));
                    return;
                }
                result.put(ENTITYID, entity.get("number"));
                break;
            //当返回值为下拉列表时，返回选项集
            case VALETYPE_ENUM:
            case VALETYPE_BOOLEAN:
                // For enum and boolean, the attribute text is returned as typed. propertyChanged's
                // tips show it is meant to be a JSON option list, but nothing here parses or
                // checks it.
                String attribute = (String) this.getModel().getValue(ATTRIBUTE);
                if (isEmpty(attribute)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请填写列表结果集。", "BusinessEventConfigAddPlugin_2", "bos-bec-formplugin", new Object[0]));
                    return;
                }
                result.put(ATTRIBUTE, attribute);
                break;
            // The date, number and String types return only type, description and ismulti.
            default:
                break;

        }
        // Data is handed to the parent before the view closes, so the parent's close callback can
        // read it.
        this.getView().returnDataToParent(result);
        this.getView().close();
    }

    /**
     * 当值改变时的监听事件
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        //选择返回值类型时，根据类型显示字段，必录+提示
        String propertyName = e.getProperty().getName();
        // Only changes to the type field are handled; edits to the other fields are ignored.
        if (TYPE.equals(propertyName)) {
            // The builder starts with the localized prefix, and the type label is appended to it
            // at the end of the method.
            StringBuilder sb = new StringBuilder();
            Map<String, Object> prop = new HashMap<>();
            Map<String, Object> item = new HashMap<>();
            sb.append(ResManager.loadKDString("返回结果类型为:", "BusinessEventConfigAddPlugin_3", "bos-bec-formplugin", new Object[0]));

            String controlType = (String) this.getModel().getValue(TYPE);
            // Clearing the type hides and empties both value fields. The description is blanked
            // instead of getting the prefix.
            if (isEmpty(controlType)) {
                this.getModel().setValue(DESCRIPTION, "");
                this.getView().setVisible(false, new String[]{ENTITYID});
                this.getView().setVisible(false, new String[]{ATTRIBUTE});
                this.getModel().setValue(ATTRIBUTE, null);
                this.getModel().setValue(ENTITYID, null);
                return;
            }


            // The code-to-label map is rebuilt on each type change. Its keys must match the type
            // codes for the description to get a label.
            Map<String, String> typeLabels = new HashMap<>();
            typeLabels.put(VALETYPE_F7, ResManager.loadKDString("实体", "BusinessEventConfigAddPlugin_4", "bos-bec-formplugin",
                    new Object[0]));
            typeLabels.put(VALETYPE_ENUM, ResManager.loadKDString("枚举", "BusinessEventConfigAddPlugin_5", "bos-bec-formplugin",
                    new Object[0]));
            typeLabels.put(VALETYPE_BOOLEAN, ResManager.loadKDString("布尔", "BusinessEventConfigAddPlugin_6", "bos-bec-formplugin",
                    new Object[0]));
            typeLabels.put(VALETYPE_DATE,
                    ResManager.loadKDString("日期", "BusinessEventConfigAddPlugin_7", "bos-bec-formplugin", new Object[0]));
            typeLabels.put(VALETYPE_NUMBER,
                    ResManager.loadKDString("数字", "BusinessEventConfigAddPlugin_8", "bos-bec-formplugin", new Object[0]));
            typeLabels.put(VALETYPE_STRING,
                    ResManager.loadKDString("字符串", "BusinessEventConfigAddPlugin_9", "bos-bec-formplugin", new Object[0]));
            switch (controlType) {
                // For enum, the attribute field becomes mandatory and visible, and the entity
                // field is hidden and cleared. The attribute control's tip metadata is replaced
                // with an example JSON option set.
                case VALETYPE_ENUM:
                    FieldEdit attribute = (FieldEdit) this.getControl(ATTRIBUTE);
                    attribute.setMustInput(Boolean.TRUE);
                    this.getView().setVisible(false, new String[]{ENTITYID});
                    this.getView().setVisible(true, new String[]{ATTRIBUTE});
                    this.getModel().setValue(ENTITYID, null);
                    item.put("content", new LocaleString(ResManager.loadKDString("返回结果类型为下拉列表时，选项集（由caption，value组成的key-value）json，例子：[{\"caption\":{\"zh_TW\":\"暫存\",\"en_US\":\"暂存\",\"zh_CN\":\"暂存\"},\"value\":\"A\"},{\"caption\":{\"zh_TW\":\"已提交\",\"en_US\":\"已提交\",\"zh_CN\":\"已提交\"},\"value\":\"B\"},{\"caption\":{\"zh_TW\":\"已審核\",\"en_US\":\"已审核\",\"zh_CN\":\"已审核\"},\"value\":\"C\"}] ", "BusinessEventConfigAddPlugin_10", "bos-bec-formplugin", new Object[0])));
                    prop.put("tips", item);
                    this.getView().updateControlMetadata(ATTRIBUTE, prop);
                    break;
                // Boolean behaves like enum but gets a true/false example tip.
                case VALETYPE_BOOLEAN:
                    FieldEdit attributeField = (FieldEdit) this.getControl(ATTRIBUTE);
                    attributeField.setMustInput(Boolean.TRUE);
                    this.getView().setVisible(false, new String[]{ENTITYID});
                    this.getModel().setValue(ENTITYID, null);
                    this.getView().setVisible(true, new String[]{ATTRIBUTE});
                    item.put("content", new LocaleString(ResManager.loadKDString("返回结果类型为布尔时，选项集（由caption，value组成的key-value）json，例子：[{\"caption\":{\"zh_TW\":\"是\",\"en_US\":\"是\",\"zh_CN\":\"是\"},\"value\":\"true\"},{\"caption\":{\"zh_TW\":\"否\",\"en_US\":\"否\",\"zh_CN\":\"否\"},\"value\":\"false\"}]", "BusinessEventConfigAddPlugin_11", "bos-bec-formplugin", new Object[0])));
                    prop.put("tips", item);
                    this.getView().updateControlMetadata(ATTRIBUTE, prop);
                    break;
                // The entity type shows the entity field and clears the attribute. It updates no
                // tip metadata.
                case VALETYPE_F7:
                    FieldEdit entityid = (FieldEdit) this.getControl(ENTITYID);
                    entityid.setMustInput(Boolean.TRUE);
                    this.getView().setVisible(true, new String[]{ENTITYID});
                    this.getView().setVisible(false, new String[]{ATTRIBUTE});
                    this.getModel().setValue(ATTRIBUTE, null);
                    break;
                // The date, number and String types hide and clear both value fields, since they
                // need no extra input.
                default:
                    this.getView().setVisible(false, new String[]{ENTITYID});
                    this.getView().setVisible(false, new String[]{ATTRIBUTE});
                    this.getModel().setValue(ATTRIBUTE, null);
                    this.getModel().setValue(ENTITYID, null);
                    break;
            }
            // Any description the user typed is overwritten on every type change, e.g. type date
            // gives the prefix followed by the date label. A code missing from typeLabels would append
            // "null".
            this.getModel().setValue(DESCRIPTION, sb.append(typeLabels.get(controlType)).toString());
        }
    }
}
