package kd.bos.workflow.engine.impl.persistence.entity.operationlog;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

/** Stand-in for the engine's operation log of a task: its values are held in a DynamicObject. */
public class OperationLogEntityImpl extends AbstractEntity {

	public OperationLogEntityImpl(DynamicObject dynamicObject) {
		super(dynamicObject);
	}

	/** The operation: transfer, circulation, reminders, addsign, ... */
	public String getType() {
		return dynamicObject.getString("type");
	}
}
