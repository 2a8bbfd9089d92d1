package kd.bos.schedule.api;

/** Stand-in for the schedule service's job types. */
public enum JobType {
	WORKFLOW
}
