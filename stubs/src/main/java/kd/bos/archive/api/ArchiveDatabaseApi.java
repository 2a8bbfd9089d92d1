package kd.bos.archive.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.archive.api.dto.ArchiveDatabase;
import kd.bos.archive.api.dto.McDatabase;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;

/**
 * Stand-in for the archive platform's database API on the H2 tables: the physical databases that serve a
 * database route (t_bos_archi_database), and the archive databases (zones) in them (t_bos_archi_dbzone).
 */
public class ArchiveDatabaseApi {

	/** The physical databases for the route of the entity. */
	public static List<McDatabase> getDatabases(String entity) {
		List<McDatabase> databases = new ArrayList<>();
		for (Map<String, Object> row : DB.query("select fname, fnumber from t_bos_archi_database where froutekey = ?"
				+ " order by fnumber", EntityMetadataCache.getDataEntityType(entity).getDBRouteKey())) {
			databases.add(new McDatabase((String) row.get("fname"), (String) row.get("fnumber")));
		}
		return databases;
	}

	public static List<ArchiveDatabase> getDatabaseZones() {
		List<ArchiveDatabase> zones = new ArrayList<>();
		for (Map<String, Object> row : DB.query("select fnumber, fname, fdatabase, farchiveroutekey"
				+ " from t_bos_archi_dbzone order by fnumber")) {
			zones.add(new ArchiveDatabase((String) row.get("fnumber"), (String) row.get("fname"),
					(String) row.get("fdatabase"), (String) row.get("farchiveroutekey")));
		}
		return zones;
	}

	/** Creates a zone in the physical database and group; its number and route key are new. */
	public static ArchiveDatabase addDatabaseZone(String name, String database, String group) {
		long id = DB.genGlobalLongId();
		ArchiveDatabase zone = new ArchiveDatabase("zone" + id, name, database, "archive_" + id);
		DB.update("insert into t_bos_archi_dbzone (fid, fnumber, fname, fdatabase, fgroup, farchiveroutekey)"
				+ " values (?, ?, ?, ?, ?, ?)", id, zone.getNumber(), name, database, group, zone.getArchiveRouteKey());
		System.out.println("archive database " + zone.getNumber() + " (" + name + ") created in " + database);
		return zone;
	}
}
