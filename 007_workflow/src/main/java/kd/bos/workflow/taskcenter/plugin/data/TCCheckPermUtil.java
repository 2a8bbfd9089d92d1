/*
 * Decides whether the current user may act on task-center or delegate records and tells them why
 * not when they may not. Most public checks first require exactly one selected row through
 * checkSelectedOne, collect the row keys with getSelectedRowIds, then ask WfPermUtils about the
 * user id taken from RequestContext. On denial they show a localized tip on the given view and
 * return false. checkTaskParticipants also accepts several rows in batch mode, checkDelegateOwner
 * reads the form's data entity instead of a selection, and checkIsTaskParticipantsOrCoordinate
 * takes task ids directly and shows no tip.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfPermUtils;
import kd.bos.workflow.engine.WfUtils;

/**
 * 任务中心操作权限校验
 */
public class TCCheckPermUtil {

    /**
     * Values for the type argument of checkTaskRelationOrProcessStarter, which compares them
     * ignoring case.
     */
    public static final String TCTYPE_TOHANDLER = "toHandler";
    public static final String TCTYPE_TOAPPLY = "toApply";
    public static final String TCTYPE_HANDLED = "handled";
    public static final String TCTYPE_APPLYED = "applyed";
    /**
     * When checkTaskParticipants gets this as its type, it allows several selected rows instead of
     * exactly one.
     */
    public static final String BATCHFLAG = "batchFlag";

    /**
     * 校验待处理或已处理：干系人或流程发起人
     */
    public static boolean checkTaskRelationOrProcessStarter(ListSelectedRowCollection rows, IFormView formView,String type) {
        if (!checkSelectedOne(rows, formView)) {
            return Boolean.FALSE;
        }
        // Starts as allowed, so a type that matches none of the four constants makes no permission
        // call and the method returns true.
        boolean ret = true;
        List<Long> rowIds = getSelectedRowIds(rows);
        // The to-handle and handled lists check the task relationship for the whole id list, which
        // holds one id after checkSelectedOne.
        if(TCTYPE_TOHANDLER.equalsIgnoreCase(type)){
            ret = WfPermUtils.isTaskRelationship(rowIds, RequestContext.get().getCurrUserId());
        }else if(TCTYPE_HANDLED.equalsIgnoreCase(type)){
            ret = WfPermUtils.isTaskRelationship(rowIds, RequestContext.get().getCurrUserId());
        }else if(TCTYPE_TOAPPLY.equalsIgnoreCase(type)){
            // The to-apply and applied lists check only whether the user started the process,
            // using the single selected id.
            ret = WfPermUtils.isProcessStartUser(rowIds.get(0), RequestContext.get().getCurrUserId());
        }else if(TCTYPE_APPLYED.equalsIgnoreCase(type)){
            ret = WfPermUtils.isProcessStartUser(rowIds.get(0), RequestContext.get().getCurrUserId());
        }
        if (!ret) {
            formView
                .showTipNotification(ResManager.loadKDString("您不是任务的干系人或流程发起人，无权操作。", "WorkflowTCDataPlugin_47",
                    "bos-wf-formplugin", new Object[0]));
        }
        return ret;
    }

    /**
     * Casts each primary key to Long, so the selected list must be keyed by Long values. A key of
     * another type throws ClassCastException here.
     */
    private static List<Long> getSelectedRowIds(ListSelectedRowCollection rows) {
        // The capacity of one fits the usual single selection, and the list grows when batch mode
        // selects more rows.
        List<Long> ids = new ArrayList<>(1);

        for (ListSelectedRow row : rows) {
            ids.add((Long)row.getPrimaryKeyValue());
        }
        return ids;
    }

    /**
     * 校验任务干系人
     */
    public static boolean checkTaskRelation(ListSelectedRowCollection rows, IFormView formView) {
        if (!checkSelectedOne(rows, formView)) {
            return Boolean.FALSE;
        }
        List<Long> rowIds = getSelectedRowIds(rows);
        if (!WfPermUtils.isTaskRelationship(rowIds, RequestContext.get().getCurrUserId())) {
            formView
                .showTipNotification(ResManager.loadKDString("您不是任务的干系人，无权操作。", "WorkflowTCDataPlugin_45",
                    "bos-wf-formplugin", new Object[0]));
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * 校验任务转办人
     */
    public static boolean checkTaskTransfer(ListSelectedRowCollection rows, IFormView view) {
        if (!checkSelectedOne(rows, view)) {
            return Boolean.FALSE;
        }
        List<Long> rowIds = getSelectedRowIds(rows);
        // The transfer check takes just the first id, which is the only one once checkSelectedOne
        // has passed.
        if (!WfPermUtils.isTaskTransfer(rowIds.get(0), RequestContext.get().getCurrUserId())) {
            view.showTipNotification(ResManager.loadKDString("您不是任务转办人，无权操作。", "WorkflowTCDataPlugin_46",
                "bos-wf-formplugin", new Object[0]));
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }
    /**
     * 校验任务参与人
     */
    public static boolean checkTaskParticipants(String type,ListSelectedRowCollection rows, IFormView formView) {
        // In batch mode any non-empty selection is allowed, and in every other mode exactly one
        // row is required. Either way, all selected ids then go to the participant check together.
        if (BATCHFLAG.equalsIgnoreCase(type)) {
            if (!checkSelected(rows, formView)) {
                return Boolean.FALSE;
            }
        } else if (!checkSelectedOne(rows, formView)) {
            return Boolean.FALSE;
        }
        List<Long> rowIds = getSelectedRowIds(rows);
        if (!WfPermUtils.isTaskParticipant(rowIds, RequestContext.get().getCurrUserId())) {
            formView
                .showTipNotification(ResManager.loadKDString("您不是任务参与人，无权操作。", "WorkflowTCDataPlugin_41",
                    "bos-wf-formplugin", new Object[0]));
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * 校验任务办理人
     */
    public static boolean checkTaskAssignee(ListSelectedRowCollection rows, IFormView formView) {
        if (!checkSelectedOne(rows, formView)) {
            return Boolean.FALSE;
        }
        List<Long> rowIds = getSelectedRowIds(rows);
        // Checks whether the user is the assignee of the single selected task. Other stakeholders
        // fail here even when checkTaskRelation would let them through.
        if (!WfPermUtils.isTaskAssignee(rowIds.get(0), RequestContext.get().getCurrUserId())) {
            formView
                .showTipNotification(ResManager.loadKDString("您不是任务办理人，无权操作。", "WorkflowTCDataPlugin_43",
                    "bos-wf-formplugin", new Object[0]));
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * 校验流程发起人
     */
    public static boolean checkProcessStarter(ListSelectedRowCollection rows, IFormView formView) {
        if (!checkSelectedOne(rows, formView)) {
            return Boolean.FALSE;
        }
        List<Long> rowIds = getSelectedRowIds(rows);
        if (!WfPermUtils.isProcessStartUser(rowIds.get(0), RequestContext.get().getCurrUserId())) {
            formView
                .showTipNotification(ResManager.loadKDString("您不是流程发起人，无权操作。", "WorkflowTCDataPlugin_44",
                    "bos-wf-formplugin", new Object[0]));
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * 校验委托的创建人
     */
    public static boolean checkDelegateOwner(IFormView formView) {
        // Reads the current user before the model so that the ownership check below compares
        // against the logged-in user.
        Long currentUserId = RequestContext.get().getCurrUserId();
        DynamicObject dynamicObject = formView.getModel().getDataEntity();
        if (null != dynamicObject) {
            // Treats the data entity's first property as the delegate id and keeps null when it is
            // unset.
            Long delegateId = dynamicObject.get(0) == null ? null : (Long)dynamicObject.get(0);
            OperationStatus operationStatus = formView.getFormShowParameter().getStatus();
            // 仅编辑状态时校验
            if (OperationStatus.EDIT.equals(operationStatus) && WfUtils.isNotEmpty(delegateId)
                && !WfPermUtils.isMyDelegateUser(delegateId, currentUserId)) {
                formView.showTipNotification(ResManager.loadKDString("您不是委托的创建人，无权操作。",
                    "WorkflowDelegateSettingListPlugin_9", "bos-wf-formplugin", new Object[0]));
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    /**
     * 校验委托的创建人 消息中心进入，单行
     */
    public static boolean checkIsDelegateOwnerAndFromMsgCenter(ListSelectedRowCollection rows, IFormView formView) {
        // Here the selected row's key is the delegate record id itself, and it is checked for
        // ownership by the current user.
        if (!checkSelectedOne(rows, formView)) {
            return Boolean.FALSE;
        }
        List<Long> rowIds = getSelectedRowIds(rows);
        if (!WfPermUtils.isMyDelegateUser(rowIds.get(0), RequestContext.get().getCurrUserId())) {
            formView
                .showTipNotification(ResManager.loadKDString("您不是委托的创建人，无权操作。", "WorkflowDelegateSettingListPlugin_9",
                    "bos-wf-formplugin", new Object[0]));
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * 校验只选择了一行数据
     */
    private static boolean checkSelectedOne(ListSelectedRowCollection rows, IFormView formView) {
        // A size of zero or more than one fails, and the count goes into the tip; for example,
        // three rows shows "[3]". A null collection skips this branch and returns true.
        if (null != rows && (rows.size() == 0 || rows.size() > 1)) {
            formView.showTipNotification(
                String.format(ResManager.loadKDString("请选择一行数据，您当前选择了[%s]行。", "WorkflowTCDataPlugin_2",
                    "bos-wf-formplugin", new Object[0]), rows.size()));
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    private static boolean checkSelected(ListSelectedRowCollection rows, IFormView formView) {
        // Batch selection needs at least one row. A null or empty collection gets the shared
        // no-data tip.
        if (null != rows && rows.size() != 0) {
            return Boolean.TRUE;
        }
        formView.showTipNotification(WFMultiLangConstants.getNoDataSelectedTip());
        return Boolean.FALSE;
    }

    /**
     * Returns false only when the user is neither a participant nor a coordinator of the given
     * tasks. It shows nothing, so the caller must report the denial itself.
     */
    public static boolean checkIsTaskParticipantsOrCoordinate(List<Long> taskIds) {
        if (!WfPermUtils.isTaskParticipant(taskIds, RequestContext.get().getCurrUserId())
            && !WfPermUtils.isTaskCoordinates(taskIds, RequestContext.get().getCurrUserId())) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }
}
