package kd.bos.schedule.api;

/** Stand-in for the schedule service's message types. */
public enum MessageType {
	JOB, WorkFlowJOB
}
