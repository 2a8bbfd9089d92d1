/*
 * Backs the modal result form shown after delegation settings are enabled. It shows success and
 * failure counts taken from the caller's parameters and closes on the button. From the failure
 * link it opens wf_delegatedefeatedinfo, passing the failure data through.
 */
package kd.bos.workflow.management.plugin.delegatesetting;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;

public class WorkFlowDelegateTipsPlugin extends AbstractWorkflowPlugin {

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners(new String[]{"buttonap"});
        Label labelap = this.getControl("labelap");
        labelap.addClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // 弹窗提示结果
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // Both counts must be present as integers; the casts unbox, so a missing parameter throws.
        int failedSize = (int) parameter.getCustomParam("failedSize");
        int rowsSize = (int) parameter.getCustomParam("rowsSize");

        // With no failures, the link to the failure details is hidden.
        if (failedSize <= 0) {
            this.getView().setVisible(false, "labelap");
        }
        Label label = this.getControl("message");
        // Successes are derived as rowsSize minus failedSize: 20 rows with 3 failures shows 17 and
        // 3.
        label.setText(String.format(ResManager.loadKDString("成功：%1$s条，失败：%2$s条",
                "WorkflowDelegateSettingListPlugin_11", "bos-wf-formplugin"), rowsSize - failedSize, failedSize));
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if ("buttonap".equals(key)) {
            this.getView().close();
        } else if ("labelap".equals(key)) {
            FormShowParameter parentParameter = this.getView().getFormShowParameter();
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("wf_delegatedefeatedinfo");
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            // The failure data is forwarded exactly as this form received it.
            parameter.setCustomParam("failureMessage", parentParameter.getCustomParam("failureMessage"));
            this.getView().showForm(parameter);
        }

    }

}
