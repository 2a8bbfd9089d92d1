package kd.bos.workflow.engine.impl.persistence.entity.task;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

/** Stand-in for the engine's task manager, on entity wf_task. */
public class TaskEntityManager extends AbstractEntityManager<TaskEntity> {

	public TaskEntityManager(ProcessEngineConfigurationImpl processEngineConfiguration) {
		super(processEngineConfiguration);
	}

	@Override
	public Class<? extends TaskEntity> getManagedEntityClass() {
		return TaskEntityImpl.class;
	}

	@Override
	public String getEntityName() {
		return TaskEntityImpl.ENTITY;
	}
}
