package kd.bos.workflow.engine.impl.jobexecutor;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntityImpl;

/**
 * Reads the engine's jobs (t_wf_job) on a database route: the jobs that a bill's operations create live on
 * the bill's route (the workflow route when none is given).
 */
public class JobDAO {

	public List<JobEntity> findByBusinessKey(String businessKey, String dbRouteKey) {
		List<JobEntity> jobs = new ArrayList<>();
		DBRoute route = dbRouteKey == null ? DBRoute.workflow : DBRoute.of(dbRouteKey);
		try (DataSet ds = DB.queryDataSet("wf.JobDAO.findByBusinessKey", route,
				"select fid, fjobhandlertype, fstate from t_wf_job where fbusinesskey = ? order by fid", new Object[] { businessKey })) {
			for (Row row : ds) {
				JobEntityImpl job = new JobEntityImpl();
				job.setId(row.getLong("fid"));
				job.setJobHandlerType(row.getString("fjobhandlertype"));
				job.setState(row.getString("fstate"));
				jobs.add(job);
			}
		}
		return jobs;
	}
}
