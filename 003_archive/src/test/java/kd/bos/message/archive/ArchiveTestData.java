/*
 * Empties every table the archive tests touch and seeds the same rows, so each test starts from a
 * known state whatever the run order.
 */
package kd.bos.message.archive;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;

/** Test data: finished process instances (1 in 2019; 2 in 2020 with sub-process 3; 4 in 2023), their tasks, cascades, databases and zones. */
public class ArchiveTestData {

	public static void insert() {
		RequestContext.get().setUserId("7");
		for (String table : new String[] { "t_wf_hiprocinst", "t_wf_hitaskinst", "t_bos_cbs_archi_cascade", "t_bos_archi_database",
				"t_bos_archi_dbzone", "t_bos_archi_routeindex", "t_wf_archiveservice", "t_wf_archiveservice_archivedetail",
				"t_wf_archivelog", "t_wf_repairtask", "t_sch_schedule", "t_msg_operatelog" }) {
			DB.update("delete from " + table);
		}
		// fsuperprocinstid 0 marks a top-level instance, and instance 3 points to 2 as its parent.
		// Instance 5 alone is a BizFlow rather than an AuditFlow.
		DB.update("insert into t_wf_hiprocinst (fid, fsuperprocinstid, fprocesstype, fendtime, fbusinesskey) values"
				+ " (1, 0, 'AuditFlow', '2019-03-01 10:00:00', 'B1'), (2, 0, 'AuditFlow', '2020-05-01 10:00:00', 'B2'),"
				+ " (3, 2, 'AuditFlow', '2020-05-02 10:00:00', 'B3'), (4, 0, 'AuditFlow', '2023-01-05 10:00:00', 'B4'),"
				+ " (5, 0, 'BizFlow', '2019-04-01 10:00:00', 'B5')");
		// Each task row pairs a task id with a process instance, one task per AuditFlow instance.
		DB.update("insert into t_wf_hitaskinst values (11, 1), (12, 2), (13, 3), (14, 4)");
		// The cascade rows make wf_hiprocinst the root and link wf_hitaskinst to it through
		// procinstid.
		DB.update("insert into t_bos_cbs_archi_cascade values (1, 'wf_hiprocinst', 'wf_hiprocinst', ' ', 'id'),"
				+ " (2, 'wf_hitaskinst', 'wf_hitaskinst', 'wf_hiprocinst', 'procinstid')");
		DB.update("insert into t_bos_archi_database values (1, 'db1', 'DB 1', 'wf'), (2, 'db2', 'DB 2', 'wf')");
		// Both zones are in group g, zone1 on db1 and zone2 on db2, each with its archive route
		// key.
		DB.update("insert into t_bos_archi_dbzone values (1, 'zone1', 'Zone 1', 'db1', 'g', 'archive_zone1'),"
				+ " (2, 'zone2', 'Zone 2', 'db2', 'g', 'archive_zone2')");
	}
}
