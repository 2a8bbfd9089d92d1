/*
 * Declares what the workflow devops service can do. It pages and counts the MQ test-job records
 * and their errors, checks alarm rules and sends alarms, and runs the MQ and schedule check. It
 * also repairs process instances stopped by system errors and stores and sends usage indicators,
 * behaviour totals and reject-bill data. The job handlers and the scheduled task reach an
 * implementation through DevopsUtils.getWorkflowDevopsService().
 */
package kd.bos.workflow.devops.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.devops.entity.AlarmMsgSendLogEntity;
import kd.bos.workflow.devops.entity.BehaviorCollectorEntity;
import kd.bos.workflow.devops.entity.DevopsIndicatorEntity;
import kd.bos.workflow.devops.entity.DevopsRejectBillEntity;
import kd.bos.workflow.devops.entity.MsgJobToMqEntity;

/**
 * The workflow devops service: alarm rules and alarms, the MQ and schedule check and the usage
 * indicators.
 */
public interface WFDevopsService {

	/**
	 * start and limit page the rows. In the tests, the single error-typed record is returned from
	 * start 0, and start 1 gives an empty collection.
	 */
	DynamicObjectCollection getErrorMsgToMqJobs(int start, int limit, List<QFilter> filters, String orderBy);

	Long getErrorMsgToMqJobsCount(List<QFilter> filters);

	MsgJobToMqEntity findMsgToJobById(Long id);

	Boolean isExitSameSceneAlarmRule(String scene, Long pkId);

	void sendAlarmMessage(String scene, Long monitorId, Map<String, Object> params);

	AlarmMsgSendLogEntity getLastUnfinishSysErrorMessage();

	void testingMqAndScheduleState();

	void abandSendLogEntityByAlarmRuleId(Long ruleId);

	void sendRecoverSysErrorProcessInstanceJob();

	/**
	 * In the tests, a non-null error code puts errinfo into the tag column and leaves the error
	 * info empty. With a null code, errinfo goes into the error info column.
	 */
	void updateMsgJobToMqData(Long jobId, String state, String error, String errinfo);

	void repairSysErrorProcessInstance();

	/**
	 * The tests expect the record to become complete, with error type success unless it was
	 * already error.
	 */
	void finishTestingMsgJobToMq(Long jobId);

	void sendIndicatorsToMq();

	List<DevopsIndicatorEntity> getIndicatorEntitysByIds(List<Long> list);

	void saveBehaviorInfo(BehaviorCollectorEntity entity, boolean isUpdate);

	List<BehaviorCollectorEntity> findBehaviorInfoByNumberAndType(String number, String type);

	List<BehaviorCollectorEntity> findBehaviorInfoByNumberAndType(String number);

	List<DevopsRejectBillEntity> getDevopsRejectBillInfo(String entityNumber, String businessKey);

	void saveDevopsRejectBillInfo(DevopsRejectBillEntity entity, boolean isUpdate);

	void saveDevopsIndicator(DevopsIndicatorEntity entity);

	void deleteDevopsIndicatorsByIds(List<Long> deleteIds);

	void batchUpdateDevopsIndicatorsSendTimes(List<Long> ids);
}
