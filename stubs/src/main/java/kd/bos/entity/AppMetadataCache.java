package kd.bos.entity;

import java.util.List;
import java.util.Map;

import kd.bos.db.DB;

/** Stand-in for the platform's app metadata: the menus of the apps, kept in t_app_menu. */
public class AppMetadataCache {

	public static AppMenuInfo getAppMenuInfo(String appId, String menuId) {
		List<Map<String, Object>> rows = DB.query("select fparams from t_app_menu where fappid = ? and fmenuid = ?",
				appId, menuId);
		return rows.isEmpty() ? null : new AppMenuInfo((String) rows.get(0).get("fparams"));
	}
}
