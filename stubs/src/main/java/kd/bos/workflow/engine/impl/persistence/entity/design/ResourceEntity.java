package kd.bos.workflow.engine.impl.persistence.entity.design;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in for a stored model resource (entity wf_resource): its data, the model JSON. */
public class ResourceEntity {
	private final DynamicObject record;

	public ResourceEntity(DynamicObject record) {
		this.record = record;
	}

	public String getData() {
		return record.getString("data");
	}
}
