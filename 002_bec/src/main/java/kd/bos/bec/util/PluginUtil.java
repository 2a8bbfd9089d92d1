package kd.bos.bec.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Helpers of the business-event forms: preset records, events that pass operation parameters. */
public class PluginUtil {

	/** Whether the record is preset data (its ispreinsdata flag). */
	public static boolean judgePreinsData(String entityName, Object pk) {
		DynamicObject record = BusinessDataServiceHelper.loadSingle(pk, entityName, "ispreinsdata");
		return record != null && record.getBoolean("ispreinsdata");
	}

	/** Preset records may not be deleted: the list's delete item is disabled while one is among the rows. */
	public static void judgePreinsData(ListSelectedRowCollection rows, AbstractListPlugin plugin, String entityName) {
		boolean preset = false;
		for (ListSelectedRow row : rows) {
			preset = preset || judgePreinsData(entityName, row.getPrimaryKeyValue());
		}
		plugin.getView().setEnable(!preset, "bardelete");
	}

	/** Whether the event with this number passes its operation's parameters (its passoperparam flag). */
	public static boolean judgePassoperparam(String eventNumber) {
		DynamicObject event = BusinessDataServiceHelper.loadSingle("evt_event", "passoperparam",
				new QFilter[] { new QFilter("number", "=", eventNumber) });
		return event != null && event.getBoolean("passoperparam");
	}

	/** Events saved before the shown number existed get their number as it. */
	public static void eventNumberViewRepair() {
		DB.update("update t_evt_event set fnumberview = fnumber where fnumberview is null");
	}
}
