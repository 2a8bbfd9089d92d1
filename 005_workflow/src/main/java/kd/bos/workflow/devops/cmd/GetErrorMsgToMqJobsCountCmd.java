/*
 * Counts the faulty test jobs by loading every row that matches the caller's filters plus the
 * shared errortype = "error" filter, then taking the list size.
 */
package kd.bos.workflow.devops.cmd;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.workflow.devops.entity.MsgJobToMqEntityManager;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;

/**
 * How many test jobs the MQ and schedule check found faulty, within the given filters.
 */
public class GetErrorMsgToMqJobsCountCmd implements Command<Long> {

	private List<QFilter> filters;

	public GetErrorMsgToMqJobsCountCmd(List<QFilter> filters) {
		this.filters = filters;
	}

	@Override
	public Long execute(CommandContext commandContext) {
		MsgJobToMqEntityManager entityManager = (MsgJobToMqEntityManager) commandContext
				.getEntityManager(MsgJobToMqEntityManager.class);
		// The size comes from the loaded list, not from a database count, so every matching entity
		// is read.
		return (long) entityManager.findByQueryFilters(GetErrorMsgToMqJobsCmd.errorFilters(filters)).size();
	}
}
