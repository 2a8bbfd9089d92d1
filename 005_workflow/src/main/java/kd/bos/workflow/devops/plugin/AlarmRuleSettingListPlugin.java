/*
 * List plugin for alarm rules (wf_alarmrule). The sendlog column opens the send-log list with the
 * rule id as alarmRuleId, which AlarmMsgSendlogListPlugin turns into a filter. Toolbar buttons
 * enable or disable the first selected rule by loading it, setting its enable flag and saving it,
 * then refresh the list. Disabling and deleting also ask the devops service to abandon that rule's
 * send logs. The times column shows -1 as 'unlimited'.
 */
package kd.bos.workflow.devops.plugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.devops.util.DevopsUtils;

public class AlarmRuleSettingListPlugin extends AbstractListPlugin {

	private static final String BTNDISABLE = "btndisable";
	private static final String BTNENABLE = "btnenable";
	private static final String BTNDELETE = "btndelete";

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		BillListHyperLinkClickEvent event = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
		String fieldName = args.getFieldName();
		Long pk = (Long) event.getCurrentRow().getPrimaryKeyValue();
		if ("sendlog".equals(fieldName)) {
			showAlarmMsgSendLog(pk);
			// The click is cancelled only for sendlog, so other hyperlink columns keep their
			// default behaviour.
			args.setCancel(true);
		}
		super.billListHyperLinkClick(args);
	}

	private void showAlarmMsgSendLog(Long pk) {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("wf_alarmmsgsendlog");
		parameter.setFormId("bos_list");
		parameter.setCustomParam("alarmRuleId", pk);
		parameter.setCaption(ResManager.loadKDString("报警消息发送日志", "AlarmRuleSettingListPlugin_2", "bos-wf-devops"));
		parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		parameter.getOpenStyle().setTargetKey("_submaintab_");
		getView().showForm(parameter);
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		// 获取选中行
		ListSelectedRowCollection rows = ((ListView) getView()).getSelectedRows();
		// With no selection every button is ignored, and super.itemClick is skipped as well.
		if (rows == null || rows.isEmpty()) {
			return;
		}
		String itemKey = evt.getItemKey();
		switch (itemKey) {
		case BTNDISABLE:
			// Only the first selected row is acted on, even when several rows are selected.
			setEnable(rows.get(0), Boolean.FALSE);
			// Send logs are abandoned after the flag is saved; enabling a rule does not touch
			// them.
			DevopsUtils.getWorkflowDevopsService().abandSendLogEntityByAlarmRuleId((Long) rows.get(0).getPrimaryKeyValue());
			refresh();
			getView().showSuccessNotification(ResManager.loadKDString("禁用成功", "AlarmRuleSettingListPlugin_3", "bos-wf-devops"));
			break;
		case BTNENABLE:
			setEnable(rows.get(0), Boolean.TRUE);
			refresh();
			getView().showSuccessNotification(ResManager.loadKDString("启用成功", "AlarmRuleSettingListPlugin_4", "bos-wf-devops"));
			break;
		case BTNDELETE:
			// Only send logs are abandoned here; this branch neither removes the rule nor
			// refreshes the list.
			DevopsUtils.getWorkflowDevopsService().abandSendLogEntityByAlarmRuleId((Long) rows.get(0).getPrimaryKeyValue());
			break;
		default:
			break;
		}
		super.itemClick(evt);
	}

	private void setEnable(ListSelectedRow listSelectedRow, Boolean isEnable) {
		Long pk = (Long) listSelectedRow.getPrimaryKeyValue();
		// Loads the whole rule, sets enable and saves it with update, one load and one save per
		// call.
		DynamicObject obj = BusinessDataServiceHelper.loadSingle(pk, "wf_alarmrule");
		obj.set("enable", isEnable);// 更新启用状态
		SaveServiceHelper.update(obj);
	}

	private void refresh() {
		IListView listView = (IListView) getView();
		// The selection is cleared before the refresh, so the reloaded rows start unselected.
		listView.clearSelection();
		listView.refresh();
	}

	@Override
	public void packageData(PackageDataEvent e) {
		ColumnDesc source = (ColumnDesc) e.getSource();
		String key = source.getKey();
		if (key.equals("sendlog")) {
			e.setFormatValue(ResManager.loadKDString("详情", "AlarmRuleSettingListPlugin_0", "bos-wf-devops"));
		} else if (key.equals("times")) {
			// The format value is an array whose first element is the stored times text. '-1' is
			// the form that AlarmRuleSettingPlugin saves for 'nolimit'.
			Object[] arr = (Object[]) e.getFormatValue();
			arr[0] = "-1".equals(arr[0]) ? ResManager.loadKDString("不限", "AlarmRuleSettingListPlugin_1", "bos-wf-devops") : arr[0];
			e.setFormatValue(arr);
		}
		super.packageData(e);
	}
}
