/*
 * Handles clicks on the scheduled task that enables delegation settings. Once the task has ended,
 * it clears the task and reads the task data as a JSON map, counting its entries as failures. It
 * then opens the modal wf_delegatetips form with that count, the total row count and the raw data,
 * and refreshes the starting list if that page is still open. While the task runs, it reopens the
 * progress form on the starting page, or tells the user that page has closed.
 */
package kd.bos.workflow.management.plugin.delegatesetting;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.IListView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.workflow.engine.WfUtils;

public class EnableDelegateSettingTaskClick extends AbstractTaskClick {
    /**
     * Page-cache key on the starting page that holds the number of rows submitted.
     */
    private static final String ROWSSIZE = "rowsSize";

    @Override
    public void click(ClickEventArgs e) {
        TaskInfo taskInfo = queryTask();
        IFormView parentView = this.getParentView();
        if (taskInfo.isTaskEnd()) {
            e.setClearTask(true);
            IFormView mainView = getMainView();
            // 展示结果
            if (taskInfo.isTaskEnd()) {
                // Each entry of the task data counts as one failed row, so a task that stored no
                // failures gives 0.
                Map<String, String> data = SerializationUtils.fromJsonString(taskInfo.getData(), Map.class);
                // 提示错误
                int failedSize = data.size();
                // A missing cached row count becomes 0; with the starting page closed the job's
                // "time" (its row count) is read. The tips form shows rowsSize minus failedSize as
                // successes.
                int rowsSize = parentView == null ? (Integer) getJobFormInfo().getJobInfo().getParams().get("time")
                        : WfUtils.isEmpty(parentView.getPageCache().get(ROWSSIZE)) ? 0 : Integer.parseInt(parentView.getPageCache().get(ROWSSIZE));
                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId("wf_delegatetips");
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                // The raw JSON is passed on so the tips form can hand it unchanged to the
                // failure-detail form.
                parameter.setCustomParam("failureMessage", taskInfo.getData());
                parameter.setCustomParam("failedSize", failedSize);
                parameter.setCustomParam("rowsSize", rowsSize);
                mainView.showForm(parameter);
                // The list is refreshed only while the starting page exists; the cast requires
                // that page to be a list view.
                if (parentView != null) {
                    ((IListView) parentView).refresh();
                }
            }
        } else {
            if (parentView == null) {
                getMainView().showMessage(ResManager.loadKDString("启动任务的页面已经关闭，不能再打开进度界面",
                        "EnableDelegateSettingTaskClick_2", "bos-wf-formplugin"));
            } else {
                showProgressForm(parentView);
            }
        }
    }

    /**
     * Opens the scheduler's progress form as a modal on the given view, passing the serialized job
     * info, service app id and task id. It returns early when a progress form is already open, so
     * repeated clicks don't stack dialogs. The caption is copied only when the job defines one.
     */
    private void showProgressForm(IFormView view) {
        if (isExistProgressForm()) {
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("sch_taskprogress");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        if (!WfUtils.isEmpty(this.getJobFormInfo().getCaption())) {
            showParameter.setCaption(this.getJobFormInfo().getCaption());
        }
        showParameter.getCustomParams().put("ServiceAppId", this.getJobFormInfo().getJobInfo().getAppId());
        String jobInfoStr = SerializationUtils.toJsonString(this.getJobFormInfo());
        showParameter.getCustomParams().put("sch_clientjobinfo", jobInfoStr);
        showParameter.getCustomParams().put("sch_taskid", this.getTaskId());
        showParameter.setCloseCallBack(this.getJobFormInfo().getCloseCallBack());
        view.showForm(showParameter);
        this.getMainView().sendFormAction(view);
        // The new page id is kept on this handler as the progress page.
        this.setProgressPageId(showParameter.getPageId());
    }
}
