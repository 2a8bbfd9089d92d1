/*
 * Exposes a bill's fields as process variables, reading each name straight from the bill's
 * DynamicObject.
 */
package kd.bos.workflow.engine.impl.cmd.startup;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.delegate.VariableScope;

/** The fields of a bill as variables. */
public class BusinessModelVariableScope implements VariableScope {
	private final DynamicObject dataEntity;

	public BusinessModelVariableScope(DynamicObject dataEntity) {
		this.dataEntity = dataEntity;
	}

	@Override
	public Object getVariable(String name) {
		// A null bill gives null for every name instead of failing.
		return dataEntity == null ? null : dataEntity.get(name);
	}
}
