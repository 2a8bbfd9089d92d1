/*
 * Manages historic process instances. The base manager does all the reading and writing; the two
 * overrides tell it which class to build and which entity to use.
 */
package kd.bos.workflow.engine.impl.persistence.entity.history;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

/** The process instances' history, on entity wf_hiprocinst. */
public class HistoricProcessInstanceEntityManager extends AbstractEntityManager<HistoricProcessInstanceEntity> {

	public HistoricProcessInstanceEntityManager(ProcessEngineConfigurationImpl processEngineConfiguration) {
		super(processEngineConfiguration);
	}

	@Override
	public Class<? extends HistoricProcessInstanceEntity> getManagedEntityClass() {
		// Each loaded row becomes a HistoricProcessInstanceEntityImpl.
		return HistoricProcessInstanceEntityImpl.class;
	}

	@Override
	public String getEntityName() {
		return HistoricProcessInstanceEntityImpl.ENTITY;
	}
}
