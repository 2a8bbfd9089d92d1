package kd.bos.workflow.engine.impl.persistence.entity.proctpl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.impl.persistence.entity.design.DesignerEntity;

/** Stand-in for a process template (entity wf_proctemplate): the fields loaded; status "1" is enabled. */
public class ProcTemplateEntity implements DesignerEntity {
	private final DynamicObject record;

	public ProcTemplateEntity(DynamicObject record) {
		this.record = record;
	}

	@Override
	public Long getResourceId() {
		return record.getLong("resourceid");
	}

	public boolean isEnable() {
		return "1".equals(record.getString("status"));
	}

	public boolean isPreset() {
		return record.getBoolean("preset");
	}

	public String getProcessType() {
		return record.getString("processtype");
	}
}
