package kd.bos.bec.engine.persistence.job;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

/** Stand-in for the event centre's job manager, on entity evt_job. */
public class EvtJobEntityManager extends AbstractEntityManager<EvtJobEntity> {

	public EvtJobEntityManager(ProcessEngineConfigurationImpl processEngineConfiguration) {
		super(processEngineConfiguration);
	}

	@Override
	public Class<? extends EvtJobEntity> getManagedEntityClass() {
		return EvtJobEntityImpl.class;
	}

	@Override
	public String getEntityName() {
		return EvtJobEntityImpl.ENTITY;
	}

	/** The job that ran under the trace. */
	public EvtJobEntity findByTraceId(String traceId) {
		List<EvtJobEntity> jobs = findByQueryFilters(new QFilter[] { new QFilter("roottraceno", "=", traceId) }, "id desc");
		return jobs.isEmpty() ? null : jobs.get(0);
	}

	/** The jobs of the root event instance, oldest first. */
	public List<EvtJobEntity> findByRootEvtInstIds(Long rootEventInstId) {
		return findByQueryFilters(new QFilter[] { new QFilter("rooteventinstid", "=", rootEventInstId) }, "id");
	}
}
