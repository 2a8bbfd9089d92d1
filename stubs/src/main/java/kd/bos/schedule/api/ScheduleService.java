package kd.bos.schedule.api;

import java.util.Date;

import kd.bos.db.DB;

/**
 * Stand-in for the platform's schedule service on the H2 table t_sch_schedule: a schedule runs a job every
 * few minutes between its start and end time while it is enabled. Saving one again replaces it.
 */
public class ScheduleService {

	public static void saveSchedule(String id, String number, String jobId, Date startTime, Date endTime,
			int repeatMinutes, boolean enable) {
		DB.update("delete from t_sch_schedule where fid = ?", id);
		DB.update("insert into t_sch_schedule (fid, fnumber, fjobid, fstarttime, fendtime, frepeatminutes, fenable)"
				+ " values (?, ?, ?, ?, ?, ?, ?)", id, number, jobId, startTime, endTime, repeatMinutes, enable);
		System.out.println("schedule " + number + " saved: job " + jobId + " every " + repeatMinutes + " min from "
				+ startTime + (enable ? ", enabled" : ", disabled"));
	}
}
