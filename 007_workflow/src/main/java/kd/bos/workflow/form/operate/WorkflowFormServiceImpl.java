/*
 * Opens the flowchart view for a bill or a process definition from a page identified by pageId. It
 * resolves that page's view from the current session, checks that at least one target was given,
 * and hands bill id and entity number to an AbstractViewFlowchart, which chooses the concrete
 * processor.
 */
package kd.bos.workflow.form.operate;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.mvc.SessionManager;
import kd.bos.workflow.engine.WorkflowFormService;
import kd.bos.workflow.exception.WFIllegalArgumentException;
import kd.bos.workflow.form.operate.flowchart.AbstractViewFlowchart;

public class WorkflowFormServiceImpl implements WorkflowFormService {
    @Override
    public void viewFlowchart(Object billId, String entityNumber, String pageId, OpenStyle openStyle, Long procDefId) {
        IFormView view = SessionManager.getCurrent().getView(pageId);
        // An unknown pageId has no view to open from, so it fails before any lookup.
        if (view == null) {
            throw new WFIllegalArgumentException(ResManager.loadKDString("pageId错误", "WorkflowServiceImpl_41", "bos-wf-engine", new Object[0]));
        }
        // Rejected only when both are missing; for example, an empty billId with procDefId 5
        // passes, while procDefId 0 counts as absent.
        if (ObjectUtils.isEmpty(billId) && (procDefId == null || procDefId == 0)) {
            throw new WFIllegalArgumentException(ResManager.loadKDString("单据id和流程实例id不可同时为空", "WorkflowServiceImpl_42", "bos-wf-engine", new Object[0]));
        }
        AbstractViewFlowchart viewFlowchart = new AbstractViewFlowchart();
        viewFlowchart.setBillId(billId);
        viewFlowchart.setEntityName(entityNumber);
        viewFlowchart.showFlowchart(view, openStyle, procDefId);
    }
}
