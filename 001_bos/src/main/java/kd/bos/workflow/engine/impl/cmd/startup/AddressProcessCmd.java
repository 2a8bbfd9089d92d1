package kd.bos.workflow.engine.impl.cmd.startup;

import java.util.Arrays;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;

/**
 * Finds the process a bill starts with the operation: the first enabled definition of the bill's
 * entity whose start operations (comma-separated) hold it; null when there is none.
 */
public class AddressProcessCmd implements Command<Long> {
	private final String opKey;
	private final DynamicObject dataEntity;

	public AddressProcessCmd(String opKey, DynamicObject dataEntity) {
		this.opKey = opKey;
		this.dataEntity = dataEntity;
	}

	@Override
	public Long execute(CommandContext commandContext) {
		for (Map<String, Object> row : DB.query("select fid, foperation from t_wf_procdef where fentitynumber = ?"
				+ " and fenable = 'enable' order by fid", dataEntity.getDataEntityType().getName())) {
			String operations = (String) row.get("foperation");
			if (operations != null && Arrays.asList(operations.split(",")).contains(opKey)) {
				return ((Number) row.get("fid")).longValue();
			}
		}
		return null;
	}
}
