package kd.bos.workflow.engine.impl.persistence.entity.job;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in for the engine's DeadLetterJob record, stored in entity wf_deadletterjob. */
public class DeadLetterJobEntityImpl extends AbstractJobEntityImpl implements DeadLetterJobEntity {
	public static final String ENTITY = "wf_deadletterjob";

	public DeadLetterJobEntityImpl() {
		super(ENTITY);
	}

	public DeadLetterJobEntityImpl(DynamicObject dynamicObject) {
		super(dynamicObject);
	}
}
