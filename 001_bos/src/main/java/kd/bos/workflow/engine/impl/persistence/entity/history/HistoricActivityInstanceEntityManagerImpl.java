/*
 * Reads and deletes the activity history rows of entity wf_hiactinst. The rows can be selected by
 * process instance, execution, activity, task, source or target, business key and join flag. Every
 * finder builds its field filters and calls find, which runs them through the overridden
 * findByQueryFilters with the order "starttime, id", so lists come oldest first. last takes the
 * final element of such a list as the newest match. findByQueryFilters renames engine property
 * names to entity fields before the base manager queries. Deletion goes straight to
 * DeleteServiceHelper instead.
 */
package kd.bos.workflow.engine.impl.persistence.entity.history;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

/** The activities' history, on entity wf_hiactinst; lists come oldest first. */
public class HistoricActivityInstanceEntityManagerImpl extends AbstractEntityManager<HistoricActivityInstanceEntity>
		implements HistoricActivityInstanceEntityManager {
	/**
	 * Start time first, then id, so rows that start at the same moment still sort the same way
	 * each time; last depends on this order to pick the newest.
	 */
	private static final String ORDER = "starttime, id";
	/** The engine's property names that callers filter on, and the entity's fields they are. */
	private static final Map<String, String> FIELDS = new HashMap<>();
	static {
		// Only these three names are renamed; for example a filter on "processInstanceId" is
		// turned into one on "procinstid".
		FIELDS.put("processInstanceId", "procinstid");
		FIELDS.put("activityId", "actid");
		FIELDS.put("endTime", "endtime");
	}

	public HistoricActivityInstanceEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
		super(processEngineConfiguration);
	}

	@Override
	public Class<? extends HistoricActivityInstanceEntity> getManagedEntityClass() {
		return HistoricActivityInstanceEntityImpl.class;
	}

	@Override
	public String getEntityName() {
		return HistoricActivityInstanceEntityImpl.ENTITY;
	}

	/** Filters on the engine's property names (processInstanceId, activityId, endTime) read the entity's fields. */
	@Override
	public List<HistoricActivityInstanceEntity> findByQueryFilters(QFilter[] filters, String orderBy) {
		// Builds a new array instead of editing the caller's filters. Each filter keeps its
		// compare sign and value, and only the property changes: {processInstanceId = 5} becomes
		// {procinstid = 5}, while {taskid = 9} passes through unchanged because getOrDefault
		// returns the name itself. filters must be non-null, since its length is read.
		QFilter[] fields = new QFilter[filters.length];
		for (int i = 0; i < filters.length; i++) {
			String property = filters[i].getProperty();
			fields[i] = new QFilter(FIELDS.getOrDefault(property, property), filters[i].getCP(), filters[i].getValue());
		}
		return super.findByQueryFilters(fields, orderBy);
	}

	/**
	 * Every finder below goes through here, so ORDER applies to all of them. Their filters already
	 * use field names, which the renaming leaves as they are.
	 */
	private List<HistoricActivityInstanceEntity> find(QFilter... filters) {
		return findByQueryFilters(filters, ORDER);
	}

	/**
	 * Newest match under ORDER. Rows starting 10:00 (id 7), 10:05 (id 3) and 10:05 (id 4) sort as
	 * 7, 3, 4, so the row with id 4 is returned; no match gives null.
	 */
	private HistoricActivityInstanceEntity last(QFilter... filters) {
		List<HistoricActivityInstanceEntity> found = find(filters);
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}

	private static QFilter eq(String field, Object value) {
		return new QFilter(field, "=", value);
	}

	/**
	 * A running activity has no end time yet, so "is null" on endtime selects the unfinished ones.
	 */
	private static QFilter unfinished() {
		return new QFilter("endtime", "is null", null);
	}

	@Override
	public List<HistoricActivityInstanceEntity> findUnfinishedHistoricActivityInstancesByExecutionAndActivityId(
			Long executionId, String activityId) {
		return find(eq("executionid", executionId), eq("actid", activityId), unfinished());
	}

	@Override
	public List<HistoricActivityInstanceEntity> findUnfinishedHistoricActivityInstancesByProcessInstanceId(Long processInstanceId) {
		return find(eq("procinstid", processInstanceId), unfinished());
	}

	@Override
	public void deleteHistoricActivityInstancesByProcessInstanceId(Long processInstanceId) {
		// Removes all of the instance's activity rows in one call without loading them. The rows
		// are never read through findByQueryFilters.
		DeleteServiceHelper.delete(getEntityName(), new QFilter[] { eq("procinstid", processInstanceId) });
	}

	@Override
	public List<HistoricActivityInstanceEntity> findByTargetId(Long targetId, Long procInstId) {
		return find(eq("targetid", targetId), eq("procinstid", procInstId));
	}

	@Override
	public List<HistoricActivityInstanceEntity> findByActivityId(Long procInstId, String activityId) {
		return find(eq("procinstid", procInstId), eq("actid", activityId));
	}

	@Override
	public List<HistoricActivityInstanceEntity> findByActivityIdByProcInstIdAndActivityIdAndBusinessKey(Long procInstId,
			String activityId, String businessKey) {
		return find(eq("procinstid", procInstId), eq("actid", activityId), eq("businesskey", businessKey));
	}

	@Override
	public List<HistoricActivityInstanceEntity> findBySourceId(Long sourceId, Long procInstId) {
		return find(eq("sourceid", sourceId), eq("procinstid", procInstId));
	}

	@Override
	public HistoricActivityInstanceEntity findActivityByTaskId(Long taskId) {
		// Several rows can carry the same task id; the one that started last wins.
		return last(eq("taskid", taskId));
	}

	@Override
	public HistoricActivityInstanceEntity findLatestActivityByExecution(AgentExecution parentExecution) {
		// parentExecution must be non-null, because its id is read before any query runs.
		return last(eq("executionid", parentExecution.getId()));
	}

	@Override
	public Long findActivityIdByTask(Long parentTaskId) {
		HistoricActivityInstanceEntity activity = findActivityByTaskId(parentTaskId);
		// The row id of the task's newest activity row, or null when the task has none.
		return activity == null ? null : activity.getId();
	}

	@Override
	public List<HistoricActivityInstanceEntity> findByProcessInstanceId(Long procInstId) {
		return find(eq("procinstid", procInstId));
	}

	@Override
	public List<HistoricActivityInstanceEntity> findByProInstIdAndJoinFlag(Long procInstId, String joinFlag, Long executionId) {
		return find(eq("procinstid", procInstId), eq("joinflag", joinFlag), eq("executionid", executionId));
	}

	@Override
	public List<HistoricActivityInstanceEntity> findByBusinessKeyAndEntityNumber(String businessKey, String entityNumber) {
		return find(eq("businesskey", businessKey), eq("entitynumber", entityNumber));
	}

	@Override
	public HistoricActivityInstanceEntity findActivityByYzjAuditParentTaskId(Long parentTaskId, Long taskId) {
		// The newest row that matches both the parent task and the task.
		return last(eq("parenttaskid", parentTaskId), eq("taskid", taskId));
	}

	/** The instance's activities among the ids whose execution is none of the multi-instance executions. */
	@Override
	public List<HistoricActivityInstanceEntity> findUnTargetBillTaskActInstance(Long procInstId, Set<String> activityids,
			List<String> multiInstanceIdList) {
		// The execution check runs in memory after the query. Execution ids are compared as
		// strings: a row whose execution id is 42 is dropped when the list holds "42". A null list
		// keeps every row, and the rows stay oldest first.
		List<HistoricActivityInstanceEntity> found = new ArrayList<>();
		for (HistoricActivityInstanceEntity activity : find(eq("procinstid", procInstId),
				new QFilter("actid", "in", activityids))) {
			if (multiInstanceIdList == null || !multiInstanceIdList.contains(String.valueOf(activity.getExecutionId()))) {
				found.add(activity);
			}
		}
		return found;
	}

	@Override
	public HistoricActivityInstanceEntity findNodeLastActiveByProcInstIdAndActivityId(Long procInstId, String activityId) {
		// The newest visit of the node within the instance, or null if it was never reached.
		return last(eq("procinstid", procInstId), eq("actid", activityId));
	}
}
