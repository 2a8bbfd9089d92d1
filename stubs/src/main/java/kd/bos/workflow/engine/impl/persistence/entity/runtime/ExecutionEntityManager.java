package kd.bos.workflow.engine.impl.persistence.entity.runtime;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

/** Stand-in for the engine's execution manager, on entity wf_execution. */
public class ExecutionEntityManager extends AbstractEntityManager<ExecutionEntity> {

	public ExecutionEntityManager(ProcessEngineConfigurationImpl processEngineConfiguration) {
		super(processEngineConfiguration);
	}

	@Override
	public Class<? extends ExecutionEntity> getManagedEntityClass() {
		return ExecutionEntityImpl.class;
	}

	@Override
	public String getEntityName() {
		return ExecutionEntityImpl.ENTITY;
	}
}
