package kd.bos.servicehelper.devportal;

import java.util.List;
import java.util.Map;

import kd.bos.db.DB;

/** Stand-in for the platform's app service: apps are rows of t_meta_bizapp (id, number). */
public class BizAppServiceHelp {

	public static String getAppNumByAppId(String appId) {
		List<Map<String, Object>> rows = DB.query("select fnumber from t_meta_bizapp where fid = ?", appId);
		return rows.isEmpty() ? null : (String) rows.get(0).get("fnumber");
	}
}
