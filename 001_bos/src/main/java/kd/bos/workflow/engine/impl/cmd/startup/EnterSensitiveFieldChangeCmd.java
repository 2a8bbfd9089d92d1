package kd.bos.workflow.engine.impl.cmd.startup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;

/**
 * The sensitive fields of the bills at a decision: the entity's fields listed in t_wf_sensitivefield,
 * with each bill's value, under "sensitiveFieldInfos" (a JSON list, one entry per bill); an empty map
 * when the entity has none.
 */
public class EnterSensitiveFieldChangeCmd implements Command<Map<String, Object>> {
	private final String entityNumber;
	private final DynamicObject[] dataEntities;
	private final String decisionNumber;

	public EnterSensitiveFieldChangeCmd(String entityNumber, DynamicObject[] dataEntities, String decisionNumber,
			Object unused, String category, boolean enter) {
		this.entityNumber = entityNumber;
		this.dataEntities = dataEntities;
		this.decisionNumber = decisionNumber;
	}

	@Override
	public Map<String, Object> execute(CommandContext commandContext) {
		Map<String, Object> result = new HashMap<>();
		List<Map<String, Object>> fields = DB.query("select ffield from t_wf_sensitivefield where fentitynumber = ?", entityNumber);
		if (fields.isEmpty()) {
			return result;
		}
		List<Map<String, Object>> infos = new ArrayList<>();
		for (DynamicObject bill : dataEntities) {
			Map<String, Object> info = new LinkedHashMap<>();
			info.put("decision", decisionNumber);
			for (Map<String, Object> field : fields) {
				String name = (String) field.get("ffield");
				info.put(name, bill == null ? null : bill.get(name));
			}
			infos.add(info);
		}
		result.put("sensitiveFieldInfos", SerializationUtils.toJsonString(infos));
		return result;
	}
}
