package kd.bos.bec.engine.persistence.job;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.impl.persistence.entity.job.AbstractJobEntityImpl;

/** Stand-in for the event centre's job record, stored in entity evt_job. */
public class EvtJobEntityImpl extends AbstractJobEntityImpl implements EvtJobEntity {
	public static final String ENTITY = "evt_job";

	public EvtJobEntityImpl() {
		super(ENTITY);
	}

	public EvtJobEntityImpl(DynamicObject dynamicObject) {
		super(dynamicObject);
	}
}
