package kd.bos.workflow.engine.impl.persistence.entity.job;

import kd.bos.workflow.engine.impl.persistence.entity.Entity;
import kd.bos.workflow.engine.runtime.ExecuteJob;

/** Stand-in for the engine's stored job. */
public interface AbstractJobEntity extends ExecuteJob, Entity {
}
