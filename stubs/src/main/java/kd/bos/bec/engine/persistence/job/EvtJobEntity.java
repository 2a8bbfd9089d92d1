package kd.bos.bec.engine.persistence.job;

import kd.bos.workflow.engine.impl.persistence.entity.job.AbstractJobEntity;

/** Stand-in for the event centre's job record (entity evt_job). */
public interface EvtJobEntity extends AbstractJobEntity {
}
