package kd.bos.workflow.engine.impl.persistence.entity.design;

/** Stand-in for a record that the workflow designer edits: its model resource. */
public interface DesignerEntity {

	Long getResourceId();
}
