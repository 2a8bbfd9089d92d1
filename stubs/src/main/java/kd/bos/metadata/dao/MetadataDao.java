package kd.bos.metadata.dao;

import java.util.List;
import java.util.Map;

import kd.bos.db.DB;

/** Stand-in for the platform's metadata store: the number of an entity by its metadata id (t_bos_formmeta). */
public class MetadataDao {

	public static String getNumberById(String id) {
		List<Map<String, Object>> rows = DB.query("select fnumber from t_bos_formmeta where fid = ?", Long.valueOf(id));
		return rows.isEmpty() ? null : (String) rows.get(0).get("fnumber");
	}
}
