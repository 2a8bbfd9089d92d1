package kd.bos.workflow.engine.impl.util;

import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.workflow.engine.delegate.DelegateExecution;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;

/**
 * Stand-in for the engine's automatic-task helper: the bill operation runs on the execution's bill and is
 * printed; an operation the entity does not have (t_meta_operate) is refused.
 */
public class AutoTaskUtil {

	public static void executeItemExternalInterface(String operation, String entityId, DelegateExecution execution,
			boolean fromAutoTask) {
		List<Map<String, Object>> operate = DB.query("select fname from t_meta_operate where fentitynumber = ? and fkey = ?",
				entityId, operation);
		if (operate.isEmpty()) {
			throw new KDBizException(String.format("单据%s没有操作%s。", entityId, operation));
		}
		System.out.println("operation " + operation + " (" + operate.get(0).get("fname") + ") runs on " + entityId + " "
				+ ((ExecutionEntity) execution).getBusinessKey());
	}
}
