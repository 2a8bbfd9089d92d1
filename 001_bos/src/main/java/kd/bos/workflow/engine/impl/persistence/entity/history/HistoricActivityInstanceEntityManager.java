/*
 * Declares the persistence operations for historic activity instance entities on top of the
 * generic entity manager: lookups by process instance, execution, activity id, task, source or
 * target id and business key, and a bulk delete by process instance. Only signatures are declared,
 * so filtering and ordering come from the implementing class.
 */
package kd.bos.workflow.engine.impl.persistence.entity.history;

import java.util.List;
import java.util.Set;

import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.impl.persistence.entity.EntityManager;

public interface HistoricActivityInstanceEntityManager extends EntityManager<HistoricActivityInstanceEntity> {
	/**
	 * Returns a list, so callers must handle zero or several unfinished instances for one
	 * execution and activity pair.
	 */
	List<HistoricActivityInstanceEntity> findUnfinishedHistoricActivityInstancesByExecutionAndActivityId(
			Long executionId, String activityId);

	List<HistoricActivityInstanceEntity> findUnfinishedHistoricActivityInstancesByProcessInstanceId(
			Long processInstanceId);

	void deleteHistoricActivityInstancesByProcessInstanceId(Long processInstanceId);

	List<HistoricActivityInstanceEntity> findByTargetId(Long targetId, Long procInstId);

	List<HistoricActivityInstanceEntity> findByActivityId(Long procInstId, String activityId);

	/**
	 * Narrows the activity lookup with a business key as well as the process instance and activity
	 * id.
	 */
	List<HistoricActivityInstanceEntity> findByActivityIdByProcInstIdAndActivityIdAndBusinessKey(
			Long procInstId, String activityId, String businessKey);

	List<HistoricActivityInstanceEntity> findBySourceId(Long sourceId, Long procInstId);

	HistoricActivityInstanceEntity findActivityByTaskId(Long taskId);

	HistoricActivityInstanceEntity findLatestActivityByExecution(AgentExecution parentExecution);

	/**
	 * Returns only an id, not an entity, so callers get no other activity fields.
	 */
	Long findActivityIdByTask(Long parentTaskId);

	List<HistoricActivityInstanceEntity> findByProcessInstanceId(Long procInstId);
	
	List<HistoricActivityInstanceEntity> findByProInstIdAndJoinFlag(Long procInstId, String joinFlag, Long executionId);

	List<HistoricActivityInstanceEntity> findByBusinessKeyAndEntityNumber(String businessKey,
			String entityNumber);

	/**
	 * Needs both a parent task id and a task id, and returns at most one entity, not a list.
	 */
	HistoricActivityInstanceEntity findActivityByYzjAuditParentTaskId(Long parentTaskId, Long taskId);
	List<HistoricActivityInstanceEntity> findUnTargetBillTaskActInstance(Long procInstId, Set<String> activityids,
			List<String> multiInstanceIdList);
	
	HistoricActivityInstanceEntity findNodeLastActiveByProcInstIdAndActivityId(Long procInstId, String activityId);
}
