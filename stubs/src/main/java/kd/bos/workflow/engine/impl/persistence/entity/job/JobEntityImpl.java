package kd.bos.workflow.engine.impl.persistence.entity.job;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in for the engine's Job record, stored in entity wf_job. */
public class JobEntityImpl extends AbstractJobEntityImpl implements JobEntity {
	public static final String ENTITY = "wf_job";

	public JobEntityImpl() {
		super(ENTITY);
	}

	public JobEntityImpl(DynamicObject dynamicObject) {
		super(dynamicObject);
	}
}
