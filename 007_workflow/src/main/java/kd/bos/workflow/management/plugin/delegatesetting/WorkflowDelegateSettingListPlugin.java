/*
 * Acts only on the enable button of the delegation-setting list. It packs the selected rows'
 * primary keys into job parameters, caches the row count and dispatches the job through JobForm.
 */
package kd.bos.workflow.management.plugin.delegatesetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;

/**
 * Delegation-setting list: "enable" starts EnableDelegateSettingTask in the background on the selected
 * settings (one pass per row) and keeps the row count for the result tips of EnableDelegateSettingTaskClick.
 */
public class WorkflowDelegateSettingListPlugin extends AbstractListPlugin {

	@Override
	public void itemClick(ItemClickEvent evt) {
		// Other items pass through untouched.
		if (!"enable".equals(evt.getItemKey())) {
			return;
		}
		ListSelectedRowCollection selectedRows = ((IListView) getView()).getSelectedRows();
		// With no selected rows, nothing is cached and no job starts.
		if (selectedRows == null || selectedRows.isEmpty()) {
			return;
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (ListSelectedRow row : selectedRows) {
			Map<String, Object> map = new HashMap<>();
			// Each row becomes a map holding only its primary key under "pkv". For example, two
			// selected rows give rows=[{pkv=…},{pkv=…}] and time=2.
			map.put("pkv", row.getPrimaryKeyValue());
			rows.add(map);
		}
		Map<String, Object> params = new HashMap<>();
		params.put("rows", rows);
		params.put("time", rows.size());
		// Page-cache values are strings, so the count is stored as text under rowsSize.
		getPageCache().put("rowsSize", String.valueOf(rows.size()));
		JobInfo jobInfo = new JobInfo();
		jobInfo.setAppId("wftask");
		jobInfo.setTaskClassname(EnableDelegateSettingTask.class.getName());
		jobInfo.setParams(params);
		JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
		jobFormInfo.setCaption("启用委托设置");
		jobFormInfo.setClickClassName(EnableDelegateSettingTaskClick.class.getName());
		JobForm.dispatch(jobFormInfo, getView());
	}
}
