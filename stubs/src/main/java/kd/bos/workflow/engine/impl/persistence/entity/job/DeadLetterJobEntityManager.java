package kd.bos.workflow.engine.impl.persistence.entity.job;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

/** Stand-in for the engine's dead-letter job manager, on entity wf_deadletterjob. */
public class DeadLetterJobEntityManager extends AbstractEntityManager<DeadLetterJobEntity> {

	public DeadLetterJobEntityManager(ProcessEngineConfigurationImpl processEngineConfiguration) {
		super(processEngineConfiguration);
	}

	@Override
	public Class<? extends DeadLetterJobEntity> getManagedEntityClass() {
		return DeadLetterJobEntityImpl.class;
	}

	@Override
	public String getEntityName() {
		return DeadLetterJobEntityImpl.ENTITY;
	}
}
