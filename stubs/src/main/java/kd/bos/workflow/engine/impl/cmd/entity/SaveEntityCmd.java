package kd.bos.workflow.engine.impl.cmd.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

/** Stand-in for the engine's save of one entity. */
public class SaveEntityCmd implements Command<Void> {
	private final Object entity;

	public SaveEntityCmd(Object entity) {
		this.entity = entity;
	}

	@Override
	public Void execute(CommandContext commandContext) {
		SaveServiceHelper.save(new DynamicObject[] { ((AbstractEntity) entity).getDynamicObject() });
		return null;
	}
}
