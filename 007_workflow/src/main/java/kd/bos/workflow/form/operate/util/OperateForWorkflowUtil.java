package kd.bos.workflow.form.operate.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Helpers of the workflow operations on lists and bills.
 */
public class OperateForWorkflowUtil {

	public static int getSelectedRowSize(ListSelectedRowCollection rows) {
		return rows == null ? 0 : rows.size();
	}

	/**
	 * The bill id of a row's key: the key itself, unless the row is a record of another entity whose
	 * field billIdField holds the bill's id.
	 */
	public static Object getRealBillId(Object key, String entityName, String billIdField) {
		if (entityName == null || billIdField == null) {
			return key;
		}
		DynamicObject record = BusinessDataServiceHelper.loadSingle(key, entityName);
		return record == null ? key : record.get(billIdField);
	}
}
