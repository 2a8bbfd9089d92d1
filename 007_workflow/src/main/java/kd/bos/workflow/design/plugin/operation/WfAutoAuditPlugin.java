/*
 * Backs the dialog that configures the automatic-handling operation of a workflow node. On
 * creation it fills the decision combo from the caller's decisionOptions and then applies any
 * saved settings passed as openParams. While the dialog is being edited, the
 * participant-as-auditor checkbox hides or shows the handler field. returnData checks the fields
 * and hands back a name, a fixed operation number and a JSON config. The config keys that
 * returnData writes are the same ones read from openParams, so a saved config reopens with its
 * values.
 */
package kd.bos.workflow.design.plugin.operation;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;

public class WfAutoAuditPlugin extends AbstractWorkflowPlugin implements IWfOperationPlugin {

    public static final String AUTODECISIONWHENMATCH = "autodecisionwhenmatch";

    public static final String PROCESSHANDLER = "processhandler";

    public static final String AUTOOPINIONWHENMATCH = "autoopinionwhenmatch";
    private static String PARTICIPANTASAUTOAUDITOR = "participantasautoauditor";

    @Override
    public void afterCreateNewData(EventObject e) {
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> decisionOptions = (List<Map<String, Object>>) this.getView().getFormShowParameter().getCustomParam("decisionOptions");
        if (decisionOptions != null && !decisionOptions.isEmpty()) {
            List<ComboItem> comboItems = new ArrayList<>(decisionOptions.size());
            String defaultDecision = null;
            for (Map<String, Object> option : decisionOptions) {
                ComboItem ci = new ComboItem();
                String number = (String) option.get("number");
                ci.setValue(number);
                ci.setCaption(new LocaleString((String) option.get("name")));
                comboItems.add(ci);
                // Only the first option flagged defaultDecision becomes the default, and if none
                // is flagged the field is set to null. For example, options A, B(default) and
                // C(default) give B.
                if (defaultDecision == null && Boolean.TRUE.equals(option.get("defaultDecision"))) {
                    defaultDecision = number;
                }
            }
            ComboEdit c = (ComboEdit) this.getControl(AUTODECISIONWHENMATCH);
            c.setComboItems(comboItems);
            this.getModel().setValue(AUTODECISIONWHENMATCH, defaultDecision);
        }

        // Saved settings are applied after the default above, so a stored decision replaces the
        // default choice.
        Object params = this.getView().getFormShowParameter().getCustomParam("openParams");
        if (params != null && WfUtils.isNotEmptyString(params)) {
            @SuppressWarnings("unchecked")
            Map<String, Object> m = null;
            // openParams may arrive either as a map or as its JSON text, and both lead to the same
            // map of keys.
            if (params instanceof Map) {
                m = (Map<String, Object>) params;
            } else {
                m = SerializationUtils.fromJsonString(params.toString(), Map.class);
            }
            this.getModel().setValue(AUTODECISIONWHENMATCH, m.get("autoDecisionWhenMatch"));
            // 寻找处理人
            this.getModel().setValue(PROCESSHANDLER, m.get("processHandler"));
            this.getModel().setValue(AUTOOPINIONWHENMATCH, m.get("autoOpinionWhenMatch"));

            // A missing key counts as false, so the handler field stays visible for configs that
            // lack this key.
            Boolean participantAsAuditor = (Boolean) m.get("participantAsAutoAuditor");
            if (participantAsAuditor == null) {
                participantAsAuditor = Boolean.FALSE;
            }
            this.getModel().setValue(PARTICIPANTASAUTOAUDITOR, participantAsAuditor);

            // The handler is hidden when participants act as auto auditor, which matches the check
            // in returnData that then lets the handler be empty.
            this.getView().setVisible(!participantAsAuditor, new String[]{PROCESSHANDLER});
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty property = e.getProperty();
        String name = property.getName();
        ChangeData[] changeData = e.getChangeSet();
        Object newValue = changeData[0].getNewValue();
        // Only the participant-as-auditor checkbox is handled here. Its new value toggles the
        // handler field in the same way as on load.
        if (PARTICIPANTASAUTOAUDITOR.equals(name)) {
            this.getView().setVisible(!(Boolean) newValue, new String[]{PROCESSHANDLER});
        }
    }

    @Override
    public Map<String, Object> returnData() {
        Map<String, Object> returnData = new HashMap<>();
        returnData.put("name", ResManager.loadKDString("自动处理", "WfAutoAuditPlugin_1", "bos-wf-formplugin", new Object[0]));
        // The name and the operation number are fixed, so only config differs between uses of this
        // dialog.
        returnData.put("operationNumber", "autoAuditExpire");
        Object decision = this.getModel().getValue(AUTODECISIONWHENMATCH);
        Object handler = this.getModel().getValue(PROCESSHANDLER);
        Object opinion = this.getModel().getValue(AUTOOPINIONWHENMATCH);
        Object participantAsAuditor = this.getModel().getValue(PARTICIPANTASAUTOAUDITOR);
        // Opinion and decision must be present, and the handler too unless participants act as
        // auto auditor (its field is hidden then). If any is missing, a tip shows on the parent
        // view for 3000 ms and null is returned instead of data.
        if (WfUtils.isEmptyString(opinion) || (WfUtils.isEmptyString(handler) && !Boolean.TRUE.equals(participantAsAuditor))
                || WfUtils.isEmptyString(decision)) {
            this.getView().getParentView().showTipNotification(ResManager.loadKDString("自动处理参数不全，请补全", "WfAutoAuditPlugin_2", "bos-wf-formplugin", new Object[0]),
                    3000);
            return null;
        }
        // These keys mirror those read from openParams in afterCreateNewData, so renaming one here
        // breaks reopening a saved config. The handler is stored even when it is empty.
        Map<String, Object> m = new HashMap<>();
        m.put("autoDecisionWhenMatch", decision);
        m.put("processHandler", handler);
        m.put("autoOpinionWhenMatch", opinion);
        m.put("participantAsAutoAuditor", participantAsAuditor);
        returnData.put("config", SerializationUtils.toJsonString(m));
        return returnData;
    }
}
