package kd.bos.workflow.api.constants;

/** Stand-in for the kinds of process: approval flow and business flow. */
public enum ProcessType {
	AuditFlow, BizFlow
}
