package kd.bos.workflow.engine.impl.cmd.procinst;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

/**
 * Stand-in for the engine's lookup of a bill's process instances: the historic process instances
 * (through the engine's HistoricProcessInstanceEntityManager) of the business key and entity, in the
 * order given; only the last one when onlyLatest.
 */
public class GetParentProcessInstanceInfoCmd<T> implements Command<List<T>> {
	private final String businessKey;
	private final String entityNumber;
	private final String orderBy;
	private final boolean onlyLatest;

	public GetParentProcessInstanceInfoCmd(String businessKey, String entityNumber, String fields, String orderBy,
			boolean onlyLatest) {
		this.businessKey = businessKey;
		this.entityNumber = entityNumber;
		this.orderBy = orderBy;
		this.onlyLatest = onlyLatest;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<T> execute(CommandContext commandContext) {
		AbstractEntityManager<?> manager = commandContext
				.getEntityManager("kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntityManager");
		List<T> instances = (List<T>) manager.findByQueryFilters(new QFilter[] { new QFilter("businesskey", "=", businessKey),
				new QFilter("entitynumber", "=", entityNumber) }, orderBy);
		return onlyLatest && instances.size() > 1 ? instances.subList(instances.size() - 1, instances.size()) : instances;
	}
}
