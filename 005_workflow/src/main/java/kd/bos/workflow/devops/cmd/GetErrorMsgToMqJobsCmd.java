/*
 * Loads one page of schedule-and-MQ test jobs whose errortype is "error", on top of the caller's
 * filters. The entity manager is asked for the first start + limit rows in the requested order, or
 * startdate descending when no order is given. The rows before start are then skipped in memory.
 * GetErrorMsgToMqJobsCountCmd counts the same rows through the shared errorFilters.
 */
package kd.bos.workflow.devops.cmd;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.devops.entity.MsgJobToMqEntity;
import kd.bos.workflow.devops.entity.MsgJobToMqEntityManager;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.db.EntityQueryBuilder;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

/**
 * One page of the test jobs that the MQ and schedule check found faulty (error type "error"),
 * newest first unless another order is given.
 */
public class GetErrorMsgToMqJobsCmd implements Command<DynamicObjectCollection> {

	/**
	 * The errortype value marking a faulty test job. RegistToScheduleCheckCmd and
	 * TestingMqAndScheduleStateCmd write the same value, so all three must stay in step.
	 */
	static final String ERROR = "error";

	/**
	 * Zero-based offset of the page.
	 */
	private int start;
	/**
	 * Page size. The query fetches start + limit rows, so large offsets load every earlier row
	 * too.
	 */
	private int limit;
	private List<QFilter> filters;
	private String orderBy;

	public GetErrorMsgToMqJobsCmd(int start, int limit, List<QFilter> filters, String orderBy) {
		this.start = start;
		this.limit = limit;
		this.filters = filters;
		this.orderBy = orderBy;
	}

	@Override
	public DynamicObjectCollection execute(CommandContext commandContext) {
		MsgJobToMqEntityManager entityManager = (MsgJobToMqEntityManager) commandContext
				.getEntityManager(MsgJobToMqEntityManager.class);
		// Example: start 20 and limit 10 fetch at most 30 rows and keep indexes 20 to 29. Fewer
		// than 21 matching rows give an empty page.
		EntityQueryBuilder<MsgJobToMqEntity> eqb = entityManager.createEntityQueryBuilder(errorFilters(filters))
				.orderBy(WfUtils.isEmpty(orderBy) ? "startdate desc" : orderBy).setLimit(start + limit);
		List<MsgJobToMqEntity> jobs = entityManager.findByQueryBuilder(eqb);
		DynamicObjectCollection page = new DynamicObjectCollection();
		// Starting at start skips the earlier rows. The loop stops at the list's end, so the last
		// page may be short.
		for (int i = start; i < jobs.size(); i++) {
			page.add(((AbstractEntity) jobs.get(i)).getDynamicObject());
		}
		return page;
	}

	/**
	 * Returns the caller's filters plus errortype = "error" in a new array. The caller's list is
	 * copied, not changed.
	 */
	static QFilter[] errorFilters(List<QFilter> filters) {
		List<QFilter> all = new ArrayList<>();
		// A null filter list is allowed and leaves only the error filter.
		if (filters != null) {
			all.addAll(filters);
		}
		all.add(new QFilter("errortype", "=", ERROR));
		return all.toArray(new QFilter[0]);
	}
}
