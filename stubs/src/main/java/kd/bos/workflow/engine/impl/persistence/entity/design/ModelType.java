package kd.bos.workflow.engine.impl.persistence.entity.design;

/** Stand-in for the workflow engine's process model types (a process instance's processtype holds the name). */
public enum ModelType {
	AuditFlow, BizFlow
}
