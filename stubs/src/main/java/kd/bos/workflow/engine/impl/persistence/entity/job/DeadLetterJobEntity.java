package kd.bos.workflow.engine.impl.persistence.entity.job;

/** Stand-in for the engine's DeadLetterJob record (entity wf_deadletterjob). */
public interface DeadLetterJobEntity extends AbstractJobEntity {
}
