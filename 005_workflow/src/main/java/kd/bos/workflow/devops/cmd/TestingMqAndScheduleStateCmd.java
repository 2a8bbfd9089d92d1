package kd.bos.workflow.devops.cmd;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.devops.entity.AlarmMsgSendLogEntityManager;
import kd.bos.workflow.devops.entity.MsgJobToMqEntity;
import kd.bos.workflow.devops.entity.MsgJobToMqEntityManager;
import kd.bos.workflow.devops.enums.AutomaticDetectionParserType;
import kd.bos.workflow.devops.monitor.analyse.AutomaticDetectionAnalyseHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.job.JobHandleStrategyFactory;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.jobexecutor.JobUtil;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobStateEnum;

/**
 * The MQ and schedule check. Each earlier test job that has neither run nor been classified is
 * classified by the MQ-and-schedule parser; faults raise the "syserror" alarm, and with none the
 * open "syserror" alarms are completed. Then a new test job is recorded in wf_schedulemqmanage and
 * sent through the schedule service and MQ; its run marks it complete.
 */
public class TestingMqAndScheduleStateCmd implements Command<Void> {

	public static final String TEST_JOB_TYPE = "async-devops-testmqschedule-job";
	private static final String SYSERROR = "syserror";
	private static final String ERROCDE = "errocde";
	private static final String UNFINISH = "unfinish";
	private static final String COMPLETE = "complete";

	@Override
	public Void execute(CommandContext commandContext) {
		MsgJobToMqEntityManager entityManager = (MsgJobToMqEntityManager) commandContext
				.getEntityManager(MsgJobToMqEntityManager.class);
		Map<String, Long> errorCodes = new HashMap<>();
		Long monitorId = null;
		for (MsgJobToMqEntity job : entityManager.findByQueryFilters(new QFilter[] { new QFilter("state", "!=", COMPLETE) })) {
			if (WfUtils.isNotEmpty(job.getErrorType())) {
				continue;
			}
			Map<String, Object> result = AutomaticDetectionAnalyseHelper.automaticDetectionParser(
					AutomaticDetectionParserType.MQANDSCHEDULEPARSER.getType(), job, null);
			if (result.isEmpty()) {
				continue;
			}
			String errorCode = (String) result.get("errorCode");
			job.setState((String) result.get("state"));
			job.setErrorType(GetErrorMsgToMqJobsCmd.ERROR);
			job.setErrorCode(errorCode);
			job.setEndDate((Date) result.get("endDate"));
			String errorStack = (String) result.get("errorStack");
			if (errorStack != null) {
				job.setErrorInfo(errorStack);
				job.setErrorInfoTag(errorStack);
			}
			entityManager.update(job);
			errorCodes.put(errorCode, (Long) result.get("mqErrorDuration"));
			// Jobs sent while an alarm is open carry its monitor id, so one fault raises one alarm.
			monitorId = job.getParentId() != null ? job.getParentId() : job.getId();
		}
		if (!errorCodes.isEmpty()) {
			Map<String, Object> params = new HashMap<>(1);
			params.put(ERROCDE, errorCodes);
			new SendAlarmMessageCmd(SYSERROR, monitorId, params).execute(commandContext);
		} else {
			AlarmMsgSendLogEntityManager logManager = (AlarmMsgSendLogEntityManager) commandContext
					.getEntityManager(AlarmMsgSendLogEntityManager.class);
			logManager.findUnfinishLogByScence(SYSERROR).forEach(log -> logManager.completeSendMessage(log.getMoitorId()));
		}
		sendTestJob(entityManager, commandContext, monitorId);
		return null;
	}

	private void sendTestJob(MsgJobToMqEntityManager entityManager, CommandContext commandContext, Long monitorId) {
		MsgJobToMqEntity testJob = entityManager.create();
		testJob.setAppId("wf");
		testJob.setStartDate(new Date());
		testJob.setState(UNFINISH);
		testJob.setParentId(monitorId);
		entityManager.insert(testJob);
		// The job carries the record's id, which its run and a failed dispatch report back.
		JobEntity job = commandContext.getProcessEngineConfiguration().getJobEntityManager().create();
		job.setId(testJob.getId());
		job.setJobType("message");
		job.setRetries(0);
		job.setJobHandlerType(TEST_JOB_TYPE);
		Map<String, Object> payload = new HashMap<>(1);
		payload.put("appId", "wf");
		job.setJobHandlerConfiguration(SerializationUtils.toJsonString(payload));
		job.setRootTraceNo(RequestContext.get().getTraceId());
		job.setSource(JobHandleStrategyFactory.getWFSource());
		job.setState(JobStateEnum.CREATED.getNumber());
		JobUtil.sendJobToMQ(job);
	}
}
