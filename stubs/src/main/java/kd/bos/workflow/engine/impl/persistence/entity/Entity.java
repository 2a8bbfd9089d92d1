package kd.bos.workflow.engine.impl.persistence.entity;

/** Stand-in for the engine's stored entity. */
public interface Entity {
	Long getId();

	void setId(Long id);

	Object getPersistentState();
}
