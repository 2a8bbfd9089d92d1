package kd.bos.workflow.management.plugin.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;

/** Stand-in for the delegation setting helpers: whether a setting closes a ring of delegations. */
public class DelegateSettingUtil {

	/**
	 * Follows the delegations from the setting's trustee (its consignor and trustee are read from the
	 * setting when not given; only enabled settings when onlyEnabled). A chain that leads back to the
	 * consignor is a ring: {"reslut": true, "message": the chain}; else {"reslut": false}.
	 */
	public static Map<String, Object> existDelegateRing(Long delegateId, Long consignorId, Long trusteeId,
			boolean onlyEnabled) {
		if (consignorId == null || trusteeId == null) {
			Map<String, Object> setting = DB.query("select fconsignorid, ftrusteeid from t_wf_delegatesetting where fid = ?",
					delegateId).get(0);
			consignorId = ((Number) setting.get("fconsignorid")).longValue();
			trusteeId = ((Number) setting.get("ftrusteeid")).longValue();
		}
		Map<String, Object> result = new HashMap<>();
		List<Long> chain = new ArrayList<>();
		chain.add(consignorId);
		result.put("reslut", follow(delegateId, consignorId, trusteeId, onlyEnabled, chain));
		if ((Boolean) result.get("reslut")) {
			StringBuilder text = new StringBuilder();
			chain.forEach(user -> text.append(text.length() == 0 ? "" : " → ").append(user));
			result.put("message", "启用失败，委托设置形成委托环：" + text + "。");
		}
		return result;
	}

	private static boolean follow(Long delegateId, Long consignorId, Long user, boolean onlyEnabled, List<Long> chain) {
		chain.add(user);
		if (user.equals(consignorId)) {
			return true;
		}
		for (Map<String, Object> next : DB.query("select ftrusteeid from t_wf_delegatesetting where fconsignorid = ?"
				+ " and fid <> ?" + (onlyEnabled ? " and fenable = '1'" : ""), user, delegateId)) {
			Long trustee = ((Number) next.get("ftrusteeid")).longValue();
			if ((!chain.contains(trustee) || trustee.equals(consignorId))
					&& follow(delegateId, consignorId, trustee, onlyEnabled, chain)) {
				return true;
			}
		}
		chain.remove(chain.size() - 1);
		return false;
	}
}
