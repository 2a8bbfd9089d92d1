/*
 * List plugin for alarm message send logs (wf_alarmmsgsendlog). A hyperlink click on the content
 * column opens a modal with the log's title and content. A click on times opens the failed-message
 * list with the log's stored message ids. The list filter narrows rows by monitor id and by alarm
 * rule id when the opener passed them as custom params. The content column renders a fixed
 * 'details' label instead of the stored value.
 */
package kd.bos.workflow.devops.plugin;

import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AlarmMsgSendlogListPlugin extends AbstractListPlugin {

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		BillListHyperLinkClickEvent event = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
		String fieldName = args.getFieldName();
		// The primary key is cast to Long; a key of any other type throws ClassCastException.
		Long pk = (Long) event.getCurrentRow().getPrimaryKeyValue();
		if ("content_show".equals(fieldName)) {
			showMessageDetails(pk);
		} else if ("times".equals(fieldName)) {
			showChannelMessage(pk);
		}
		// Default hyperlink handling is cancelled for every field, not just the two handled above.
		args.setCancel(true);
	}

	@Override
	public void setFilter(SetFilterEvent e) {
		Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
		// Both filters are optional and independent; if both params are present, both QFilters
		// apply together.
		Optional.ofNullable(params).ifPresent(
				param -> Optional.ofNullable(param.get("mqmonitorid")).ifPresent(monitorid -> e.addCustomQFilter(new QFilter("monitorid", "=", monitorid))));
		// Opened from a rule's send-log link, the list shows only that rule's logs.
		Optional.ofNullable(params).ifPresent(
				param -> Optional.ofNullable(param.get("alarmRuleId")).ifPresent(ruleId -> e.addCustomQFilter(new QFilter("alarmruleid", "=", ruleId))));
		super.setFilter(e);
	}

	private void showChannelMessage(Long pk) {
		// Only the messageids field is loaded, and its string is passed through unparsed as the
		// messageIds param.
		DynamicObject dynObj = BusinessDataServiceHelper.loadSingle(pk, "wf_alarmmsgsendlog", "messageids");
		String ids = dynObj.getString("messageids");
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("wf_msg_failmessage_buju");
		parameter.setFormId("bos_list");
		parameter.setCustomParam("messageIds", ids);
		parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		parameter.getOpenStyle().setTargetKey("_submaintab_");
		getView().showForm(parameter);
	}

	private void showMessageDetails(Long pk) {
		DynamicObject dynObj = BusinessDataServiceHelper.loadSingle(pk, "wf_alarmmsgsendlog", "title, content");
		ILocaleString title = dynObj.getLocaleString("title");
		ILocaleString content = dynObj.getLocaleString("content");
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("wf_devopsmsgdetails");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		// Title and content are passed as the current-locale text; DevopsMsgDetailsPlugin copies
		// them into its model.
		showParameter.setCustomParam("title", title.getLocaleValue());
		showParameter.setCustomParam("content", content.getLocaleValue());
		showParameter.setCaption(ResManager.loadKDString("发送内容", "AlarmMsgSendlogListPlugin_0", "bos-wf-devops"));
		getView().showForm(showParameter);
	}

	@Override
	public void packageData(PackageDataEvent e) {
		ColumnDesc source = (ColumnDesc) e.getSource();
		String key = source.getKey();
		// Only the shown label changes; the real text is loaded on click by showMessageDetails.
		if (key.equals("content_show")) {
			e.setFormatValue(ResManager.loadKDString("详情", "AlarmMsgSendlogListPlugin_1", "bos-wf-devops"));
		}
		super.packageData(e);
	}
}
