package kd.bos.workflow.engine.impl.persistence.entity.job;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

/** Stand-in for the engine's job manager of stored jobs, on entity wf_job. */
public class JobEntityManager extends AbstractEntityManager<JobEntity> {

	public JobEntityManager(ProcessEngineConfigurationImpl processEngineConfiguration) {
		super(processEngineConfiguration);
	}

	@Override
	public Class<? extends JobEntity> getManagedEntityClass() {
		return JobEntityImpl.class;
	}

	@Override
	public String getEntityName() {
		return JobEntityImpl.ENTITY;
	}
}
