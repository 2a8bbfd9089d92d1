package kd.bos.workflow.engine.impl.persistence.entity.job;

/** Stand-in for the engine's Job record (entity wf_job). */
public interface JobEntity extends AbstractJobEntity {
}
