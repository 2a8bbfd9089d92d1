package kd.bos.workflow.engine;

/** Stand-in for the workflow engine's runtime service, as the parts call it. */
public interface RuntimeService {

	/** How many process instances of the type (AuditFlow, BizFlow) are running. */
	Long getProcessInstanceCountByType(String type);
}
