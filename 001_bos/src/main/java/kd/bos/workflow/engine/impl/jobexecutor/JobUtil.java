/*
 * Turns workflow jobs into scheduler messages, runs or dispatches them, and handles their
 * failures. Jobs go either onto the scheduler queue through JobClient or, when WfUtils reports a
 * synchronous environment, straight into a WfJobHandler on the calling thread; both paths build
 * the same JobInfo. simplifyJob and extraToJobEntity are paired: the first flattens a job into a
 * map carried in the message params under "job", and the second rebuilds a JobEntityImpl from such
 * a map using the same keys. handleFailedJob moves failing jobs toward dead-letter handling and
 * may suspend processes or notify people. sendMqDirect publishes event-center jobs straight to MQ
 * queues, choosing the queue and partition per job.
 */
package kd.bos.workflow.engine.impl.jobexecutor;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bec.engine.cache.EvtCacheHelper;
import kd.bos.bec.engine.persistence.job.EvtJobEntity;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.mq.support.partition.PartitionStrategy;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.MessageInfo;
import kd.bos.schedule.api.MessageType;
import kd.bos.schedule.executor.JobClient;
import kd.bos.service.lookup.ServiceLookup;
import kd.bos.workflow.bpmn.model.CallActivity;
import kd.bos.workflow.devopos.WorkflowDevopsService;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfSuspendUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.delegate.event.ActivitiEventType;
import kd.bos.workflow.engine.delegate.event.impl.ActivitiEventBuilder;
import kd.bos.workflow.engine.impl.asyncexecutor.AsyncExecutor;
import kd.bos.workflow.engine.impl.asyncexecutor.schedule.WfJobHandler;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.cmd.SuspendProcessInstanceCmd;
import kd.bos.workflow.engine.impl.cmd.entity.SaveEntityCmd;
import kd.bos.workflow.engine.impl.cmd.job.EventTriggerCmd;
import kd.bos.workflow.engine.impl.cmd.system.SendMessageToAdminsCmd;
import kd.bos.workflow.engine.impl.cmd.system.SendMessageToCreator;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandConfig;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelType;
import kd.bos.workflow.engine.impl.persistence.entity.job.AbstractJobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.DeadLetterJobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobStateEnum;
import kd.bos.workflow.engine.impl.persistence.entity.management.ManagementConstants;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntityManager;
import kd.bos.workflow.engine.impl.util.RuntimeUtil;
import kd.bos.workflow.engine.runtime.ExecuteJob;
import kd.bos.workflow.exception.ExceptionUtil;
import kd.bos.workflow.exception.WFEngineException;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.exception.WFSubProcessException;
import kd.bos.workflow.service.WfTraceType;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

public class JobUtil {

	private static Log log = LogFactory.getLog(JobUtil.class);

	/**
	 * Null or empty lists are ignored; otherwise each job is dispatched or executed in list order,
	 * and the sync check is made once for the whole list.
	 */
	public static void sendJobToMQ(List<JobEntity> jobs) {
		if (jobs != null && !jobs.isEmpty()) {
			if (!WfUtils.isSyncRun()) {
				for (JobEntity job : jobs) {
					JobUtil.dispatchToMQ(job);
				}
			} else {// 同步运行环境
				// 同步直接运行job
				for (JobEntity job : jobs) {
					JobUtil.executeJob(job);
				}
			}
		}
	}

	public static void sendJobToMQ(JobEntity job) {
		if (!WfUtils.isSyncRun()) {
			JobUtil.dispatchToMQ(job);
		} else {
			// 同步直接运行job
			JobUtil.executeJob(job);
		}
	}

	/**
	 * Builds the scheduler message for one job, using the job id both as the message id and inside
	 * the number, e.g. id 123 gives "WF_123_SKDJ_S". The current user id must be numeric, since
	 * Long.parseLong throws otherwise.
	 */
	private static JobInfo getJobInfo(JobEntity job) {
		JobInfo message = new JobInfo();
		message.setJobType(JobType.WORKFLOW);
		message.setName(job.getJobHandlerType());

		message.setRunByUserId(Long.parseLong(RequestContext.get().getUserId()));
		message.setTaskClassname("kd.bos.workflow.engine.Task");
		message.setTaskId(job.getBusinessKey());

		// The appId is chosen in one of three ways: from the bill entity's app when deployment is
		// not independent and the job has an entity number; from the "appId" key of the handler
		// configuration JSON under app-split deployment; otherwise the default "wf".
		boolean independent = WfConfigurationUtil.isDeployIdependent();
		// 根据单据取业务APPID
		if (!independent && (WfUtils.isNotEmpty(job.getEntityNumber()))) {
			MainEntityType entity = EntityMetadataCache.getDataEntityType(job.getEntityNumber());
			// When no metadata is found, appId stays unset and the log prints an empty entity app.
			if (entity != null) {
				String appId = ServiceLookup.getServiceAppId(entity.getAppId());
				message.setAppId(appId);
			}
			log.info(String.format("------------------------------appId sendJobToMq:[%s-%s-%s]", job.getId(),
					message.getAppId(), entity == null ? "" :entity.getAppId()));
		}
		// 应用拆分部署时从任务配置中取appId
		else if(!independent && Instance.isAppSplit()) {
			String jobHandlerConfiguration = job.getJobHandlerConfiguration();
			if (WfUtils.isNotEmpty(jobHandlerConfiguration)) {
				Map<String, String> configuration = SerializationUtils.fromJsonString(jobHandlerConfiguration,
						Map.class);
				// A configuration without "appId" leaves the appId null, and an empty
				// configuration leaves it unset.
				message.setAppId(configuration.get("appId"));
			}
		}
		else {
			message.setAppId("wf"); // 默认
			log.info(String.format("------------------------------appId sendJobToMq:[%s-%s]", job.getId(),
					message.getAppId()));
		}

		message.setNumber(String.format("WF_%s_SKDJ_S", job.getId()));

		message.setId(String.valueOf(job.getId()));
		Map<String, Object> params = new HashMap<>();
		// The job travels as the flat map from simplifyJob, not as the entity, so the receiver
		// needs extraToJobEntity to rebuild it.
		params.put("job", simplifyJob(job));
		message.setParams(params);
		return message;
	}

	private static void dispatchToMQ(JobEntity job) {
		long jobId = job.getId();
		JobInfo jobInfo = JobUtil.getJobInfo(job);
		log.info(String.format("------------------------------sendJobTOMQ:[%s-%s-%s]",
                jobId, job.getJobHandlerType(), job.getRootJobId()));
		// Dispatch failures are logged and not rethrown, so one failed job does not stop the loop
		// in sendJobToMQ; only the devops MQ test handler type also records the error with its
		// stack trace.
		try {
			JobClient.dispatch(jobInfo);
			log.info("successfully to send job[" + jobId + "] to MQ!");
		} catch (Exception e) {
			if ("async-devops-testmqschedule-job".equals(job.getJobHandlerType()))
				WorkflowDevopsService.create().updateMsgJobToMqData(jobId, "error", null,
						WfUtils.getExceptionStacktrace(e));
			log.error(String.format("error occurs when sending job[%s],error is [%s],stack is [%s]", jobId,
					e.getMessage(), WfUtils.getExceptionStacktrace(e)));
		}
	}

	/**
	 * Copies 25 job fields into a plain map sized at 50 to limit rehashing. Key spellings such as
	 * "endtime" and "biztraceno" must stay in step with extraToJobEntity, or those fields come
	 * back null.
	 */
	public static Object simplifyJob(final JobEntity job) {
		Map<String, Object> ret = new HashMap<>(50);
		ret.put("id", job.getId());
		ret.put("businessKey", job.getBusinessKey());
		ret.put("operation", job.getOperation());
		ret.put("jobType", job.getJobType());
		ret.put("jobHandlerType", job.getJobHandlerType());
		ret.put("executionId", job.getExecutionId());
		ret.put("jobHandlerConfiguration", job.getJobHandlerConfiguration());
		ret.put("processInstanceId", job.getProcessInstanceId());
		ret.put("processDefinitionId", job.getProcessDefinitionId());
		ret.put("entityNumber", job.getEntityNumber());

		ret.put("lockOwnerId", job.getLockOwnerId());
		ret.put("retries", job.getRetries());
		ret.put("elementId", job.getElementId());
		ret.put("repeat", job.getRepeat());
		ret.put("dueDate", job.getDuedate());

		ret.put("srcJobId", job.getSrcJobId());
		ret.put("rootTraceNo", job.getRootTraceNo());
		ret.put("source", job.getSource());
		ret.put("executor", job.getExecutor());
		ret.put("success", job.isSuccess());
		ret.put("endtime", job.getEndTime());
		ret.put("duration", job.getDuration());
		ret.put("state", job.getState());
		ret.put("rootJobId", job.getRootJobId());
		ret.put("biztraceno", job.getBizTraceNo());
		return ret;
	}

	/**
	 * Each value is cast straight to the setter's type, so the map must already hold Long,
	 * Integer, Date and Boolean objects under these keys; a value of another type throws
	 * ClassCastException, and a missing key yields null. Only the fields that simplifyJob writes
	 * are restored.
	 */
	public static JobEntity extraToJobEntity(Map jsonObject) {
		JobEntityImpl job = new JobEntityImpl();
		job.setId((Long) jsonObject.get("id"));
		job.setBusinessKey((String) jsonObject.get("businessKey"));
		job.setOperation((String) jsonObject.get("operation"));
		job.setJobType((String) jsonObject.get("jobType"));
		job.setJobHandlerType((String) jsonObject.get("jobHandlerType"));
		job.setExecutionId((Long) jsonObject.get("executionId"));
		job.setJobHandlerConfiguration((String) jsonObject.get("jobHandlerConfiguration"));
		job.setEntityNumber((String) jsonObject.get("entityNumber"));
		job.setProcessInstanceId((Long) jsonObject.get("processInstanceId"));
		job.setProcessDefinitionId((Long) jsonObject.get("processDefinitionId"));

		job.setRetries((Integer) jsonObject.get("retries"));
		job.setLockOwnerId((String) jsonObject.get("lockOwnerId"));
		job.setElementId((String) jsonObject.get("elementId"));
		job.setRepeat((String) jsonObject.get("repeat"));
		job.setDuedate((Date) jsonObject.get("dueDate"));

		job.setSrcJobId((Long) jsonObject.get("srcJobId"));
		job.setRootTraceNo((String) jsonObject.get("rootTraceNo"));
		job.setSource((String) jsonObject.get("source"));

		job.setState((String) jsonObject.get("state"));
		job.setDuration((Long) jsonObject.get("duration"));
		job.setEndTime((Date) jsonObject.get("endtime"));
		job.setSuccess((Boolean) jsonObject.get("success"));
		job.setExecutor((String) jsonObject.get("executor"));

		job.setRootJobId((Long) jsonObject.get("rootJobId"));
		job.setBizTraceNo((String) jsonObject.get("biztraceno"));
		return job;
	}

	/**
	 * Sets the lock to expire the configured number of minutes after the engine clock's current
	 * time, e.g. 10:00 with a 5-minute lock time gives 10:05, and stamps the async executor's lock
	 * owner.
	 */
	public static void setJobLockProperty(final ExecuteJob entity, ProcessEngineConfigurationImpl processEngineConfiguration, AsyncExecutor asyncExecutor) {
		GregorianCalendar gregorianCalendar = new GregorianCalendar();
		gregorianCalendar.setTime(processEngineConfiguration.getClock().getCurrentTime());
		gregorianCalendar.add(Calendar.MINUTE, processEngineConfiguration.getAsyncJobLockTimeInMinutes());

		entity.setLockExpirationTime(gregorianCalendar.getTime());
		entity.setLockOwnerId(asyncExecutor.getLockOwner());
	}

	public static void handleFailedJob(final ProcessEngineConfigurationImpl processEngineConfiguration, final ExecuteJob job, final Throwable exception) {
		// In testing mode the job is marked errored and saved, then moved to a dead-letter job in
		// a second command, bypassing the failed-job factory.
		if (WfUtils.isTesting() && job instanceof JobEntity) {
			((JobEntity) job).setExceptionMessage(WfUtils.getExceptionStacktrace(exception));
			((JobEntity) job).setState(JobStateEnum.ERRORED.getNumber());
			((JobEntity) job).setEndTime(WfUtils.now());
			// Duration is end time minus create time in milliseconds, e.g. created 10:00:00.000
			// and ended 10:00:02.500 gives 2500.
			job.setDuration(((JobEntity) job).getEndTime().getTime() - job.getCreateDate().getTime());
			((JobEntity) job).setSuccess(false);
			processEngineConfiguration.getCommandExecutor().execute(new SaveEntityCmd(job));
			processEngineConfiguration.getCommandExecutor().execute(new Command<Void>() {
				@Override
				public Void execute(CommandContext commandContext) {
					DeadLetterJobEntity newJobEntity = processEngineConfiguration.getJobManager().moveJobToDeadLetterJob(job, exception);
					DeadLetterJobHandler.handleDeadLetterJob(newJobEntity, commandContext);
					return null;
				}
			});
			return;
		}
		// let the failed job factory decide
		processEngineConfiguration.getCommandExecutor().execute(new Command<Void>() {
			@Override
			public Void execute(CommandContext commandContext) {
				WFEngineException engineException = ExceptionUtil.createContextException(exception, job);
				// The factory command runs in a new transaction, so its result (a retried job or a
				// dead-letter job) is committed apart from the surrounding command.
				CommandConfig commandConfig = processEngineConfiguration.getCommandExecutor().getDefaultConfig().transactionRequiresNew();
				FailedJobCommandFactory failedJobCommandFactory = commandContext.getFailedJobCommandFactory();

				Command<Object> cmd = failedJobCommandFactory.getCommand(job, engineException);

				AbstractJobEntity newJobEntity = (AbstractJobEntity) processEngineConfiguration.getCommandExecutor().execute(commandConfig, cmd);

				// Error handling runs only when retries have ended in a dead-letter job, the
				// handler type calls for exception handling, and the job is a JobEntity.
				if (newJobEntity instanceof DeadLetterJobEntity && RuntimeUtil.needHandleException(job.getJobHandlerType()) && job instanceof JobEntity) {
					doProcessError(processEngineConfiguration, (JobEntity) job, exception, commandContext, engineException, newJobEntity);
				}

				// A failure while dispatching the failure event is only logged, so it cannot undo
				// the dead-letter move already committed.
				if (commandContext.getEventDispatcher().isEnabled()) {
					try {
						commandContext.getEventDispatcher().dispatchEvent(ActivitiEventBuilder.createAsyncMessageEvent(ActivitiEventType.JOB_EXECUTION_FAILURE,
								job.getJobHandlerType(), job.getJobHandlerConfiguration(), job, engineException));
					} catch (Exception ignore) {
						log.warn("Exception occurred while dispatching job failure event, ignoring.", ignore);
					}
				}

				return null;
			}

			private void doProcessError(final ProcessEngineConfigurationImpl processEngineConfiguration, JobEntity job, final Throwable exception,
					CommandContext commandContext, WFEngineException engineException, AbstractJobEntity newJobEntity) {

				ExecutionEntity exec = null;
				// The assignment inside the condition loads the process-instance execution only
				// when the job has an instance id; bizFlow is true only when that execution exists
				// and its process type is BizFlow.
				boolean bizFlow = WfUtils.isNotEmpty(job.getProcessInstanceId()) && (exec = commandContext.getExecutionEntityManager()
						.findById(job.getProcessInstanceId())) != null && ModelType.BizFlow.name().equalsIgnoreCase(exec.getProcessType());

				// Business-flow instances are never suspended here; they fall through to the
				// alarm-message branch if the exception asks for one.
				boolean suspendProc = engineException.needsSuspendProinstance() && !bizFlow;
				if (engineException != null && engineException.needsSuspendProinstance() && suspendProc) {
					// The steps run in this order: handle the dead letter, suspend or mark the
					// parent, record duration, alert admins, notify a user, and finally fire the
					// AfterProcessErrorSuspendEvent.
					DeadLetterJobHandler.handleDeadLetterJob(newJobEntity, commandContext);
					suspendParentProcess(job, exception, commandContext);
					DeadLetterJobHandler.recordDurationDetail(commandContext, (DeadLetterJobEntity) newJobEntity);
					WfSuspendUtil.sendMessageToAdmin(commandContext, job, engineException);
					// 实例还存在，发消息给提交人，否则发消息给创建人
					if (job.getProcessInstanceId() != null) {
						WfSuspendUtil.sendMessageToStartUser(commandContext, job);
					} else {
						new SendMessageToCreator(job, (DeadLetterJobEntity) newJobEntity, engineException).execute(commandContext);
					}
					// The event map holds "billNo" only when the process-instance execution can
					// still be found; otherwise it is sent empty.
					Map<String, Object> jsonMap = new HashMap<>();
					ExecutionEntity procInstExecution = commandContext.getExecutionEntityManager().findById(job.getProcessInstanceId());
					if (procInstExecution != null) {
						jsonMap.put("billNo", procInstExecution.getBillNo());
					}
					new EventTriggerCmd("wf.AfterProcessErrorSuspendEvent", newJobEntity, jsonMap).execute(commandContext);
				} else if (engineException != null && engineException.needsSendAlarmMsg()) {
					new SendMessageToAdminsCmd(job, false, engineException).execute(commandContext);
					if (job.getProcessInstanceId() != null) {
						WfSuspendUtil.sendMessageToStartUser(commandContext, job);
					} else {
						new SendMessageToCreator(job, (DeadLetterJobEntity) newJobEntity, engineException).execute(commandContext);
					}
				}
			}

			// Reaches the parent process only through the job execution's super execution, and
			// acts only when that parent is active and waiting on a call activity.
			private void suspendParentProcess(JobEntity job, final Throwable exception, CommandContext commandContext) {

				ExecutionEntity superExecution = null;
				ExecutionEntityManager entityManager = commandContext.getExecutionEntityManager();
				ExecutionEntity execution = entityManager.findById(job.getExecutionId());

				if (execution != null && (superExecution = execution.getSuperExecution()) != null && ManagementConstants.ACTIVE.getStateCode().equals(superExecution.getSuspensionState()) &&
				// parent process's current element
				// is a call activity
						superExecution.getCurrentFlowElement() instanceof CallActivity) {

					// The sub-process error message becomes a multi-language suspend reason shared
					// by both parent branches.
					WFSubProcessException newException = new WFSubProcessException(null, WFErrorCode.subProcessException(), exception.getMessage());
					ILocaleString suspendReason = WfUtils.getMultiLangValue(newException.getMessage());
					// An audit-flow parent is suspended directly; any other parent type instead
					// gets a do-nothing dead-letter job inserted that carries the same reason.
					if (ModelType.AuditFlow.name().equalsIgnoreCase(superExecution.getProcessType()))
						new SuspendProcessInstanceCmd(superExecution.getProcessInstanceId(), suspendReason, newException.getType()).execute(commandContext);
					else {
						DeadLetterJobEntity donothingJob = commandContext.getJobManager().createParentBizFlowDonothingDeadLetterJob(superExecution, suspendReason);
						commandContext.getDeadLetterJobEntityManager().insert(donothingJob);
					}
				} else {
					log.info(String.format("execution is null or current element is not CallActivity or parent process is bizflow! %s", job.getExecutionId()));
				}

			}

		});
	}

	/**
	 * The synchronous path builds the same JobInfo as the MQ path and wraps it in a WorkFlowJOB
	 * message, so WfJobHandler receives what a queue consumer would, but on the current thread
	 * with the current request context.
	 */
	private static void executeJob(JobEntity job) {
		log.info(String.format("execute job [%s-%s].", job.getId(), job.getJobHandlerType()));
		ProcessEngineConfigurationImpl configuration = (ProcessEngineConfigurationImpl) ProcessEngines
				.getDefaultProcessEngine().getProcessEngineConfiguration();
		WfJobHandler jobHandler = new WfJobHandler(configuration);
		JobInfo jobInfo = getJobInfo(job);
		RequestContext context = RequestContext.get();
		MessageInfo messageInfo = JobUtil.getMessageInfo(context, jobInfo);
		jobHandler.execute(context, messageInfo, messageInfo.fetchJobInfo());
	}

	private static MessageInfo getMessageInfo(RequestContext context, JobInfo jobInfo) {
		MessageInfo messageInfo = new MessageInfo();
		messageInfo.setTitle("JOB");
		// The message task id is the job id string set by getJobInfo; the JobInfo goes into the
		// body under "job", where fetchJobInfo reads it back.
		messageInfo.setTaskId(jobInfo.getId());
		messageInfo.setMessageType(MessageType.WorkFlowJOB);
		messageInfo.setTenantId(context.getTenantId());
		messageInfo.setAccountId(context.getAccountId());
		Map<String, Object> body = new HashMap<>();
		body.put("job", jobInfo);
		messageInfo.setBody(body);
		return messageInfo;
	}

	/**
	 * Each link of the trace chain is checked for null, so threads without trace data return false
	 * rather than throwing.
	 */
	public static boolean isInJobThread() {
		return WfTraceType.get() != null && WfTraceType.get().getJobInfo() != null
				&& WfTraceType.get().getJobInfo().getCurrentJobId() != null;
	}

	public static boolean isCurrentThreadJob(Long jobId) {
		if (isInJobThread()) {
			// Long.equals compares values, so a null jobId returns false and boxed ids from
			// different sources still match.
			return WfTraceType.get().getJobInfo().getCurrentJobId().equals(jobId);
		}
		return false;
	}

	protected static WorkflowService getWFService() {
		return ServiceFactory.getService(WorkflowService.class);
	}

	/**
	 * 直接发送到消息队列
	 */
	// 事件中心
	public static void sendMqDirect(List<? extends ExecuteJob> jobs) {
		// Up to four publishers are created lazily, at most one of each kind per call, reused
		// across the whole job list, and all closed in the finally block.
		MessagePublisher publisher = null;
		MessagePublisher publisherUrgent = null;
		MessagePublisher publisherSimple = null;
		MessagePublisher publisherSimpleUrgent = null;
		try {
			// When the event-center backlog is above the threshold the whole batch is skipped and
			// the daily sent count is not raised.
			if (!EvtCacheHelper.ifCanSendEventMqDirectly()) {
				log.info(String.format("事件中心存量MQ大于阈值[%s]不发送", WfConfigurationUtil.getSendEvtMqThreshold()));
				return;
			}
			if (WfConfigurationUtil.isEvtNeedSubApp()) {
				for (ExecuteJob job : jobs) {
					// Sub-app mode needs every job to be an EvtJobEntity; any other type makes the
					// cast throw, and the catch below logs it and sends nothing further.
					String appNumForSubApp = getAppNum(((EvtJobEntity) job).getAppNumForSubApp()); // 已注册的应用编码，否则为wf
					log.info(String.format("sendMqDirectAppNumForSubApp-%s", appNumForSubApp));
					// Urgent jobs go to the job_queue_urgent topic and the rest to job_queue; in
					// each, "wf" jobs use a simple publisher and other apps a partition publisher
					// keyed by app id.
					if (WfConfigurationUtil.ifNeedAddUrgentQueue(job.getProcessInstanceId())) {
						if ("wf".equals(appNumForSubApp)) {
							if (publisherSimpleUrgent == null) {
								publisherSimpleUrgent = MQFactory.get().createSimplePublisher("workflow",
										"kd.bos.bec.engine.job_queue_urgent");
							}
							publisherSimpleUrgent.publish(job);
						} else {
							if (publisherUrgent == null) {
								publisherUrgent = MQFactory.get().createPartitionPublisher("workflow",
										"kd.bos.bec.engine.job_queue_urgent", PartitionStrategy.APP_ID);
							}
							publisherUrgent.publish(job, appNumForSubApp);
						}
						log.info(String.format("urgentSendMqSubApp%s", job.getId()));
					} else {
						if ("wf".equals(appNumForSubApp)) {
							if (publisherSimple == null) {
								publisherSimple = MQFactory.get().createSimplePublisher("workflow",
										"kd.bos.bec.engine.job_queue");
							}
							publisherSimple.publish(job);
						} else {
							if (publisher == null) {
								publisher = MQFactory.get().createPartitionPublisher("workflow",
										"kd.bos.bec.engine.job_queue", PartitionStrategy.APP_ID);
							}
							publisher.publish(job, appNumForSubApp);
						}
					}
					log.info(String.format("sendMqDirectSubApp-%s", job.getId()));
				}
			} else {
				for (ExecuteJob job : jobs) {
					if (WfConfigurationUtil.ifNeedAddUrgentQueue(job.getProcessInstanceId())) {
						if (publisherSimpleUrgent == null) {
							publisherSimpleUrgent = MQFactory.get().createSimplePublisher("workflow",
									"kd.bos.bec.engine.job_queue_urgent");
						}
						publisherSimpleUrgent.publish(job);
						log.info(String.format("urgentSendMq%s", job.getId()));
					} else {
						if (publisherSimple == null) {
							publisherSimple = MQFactory.get().createSimplePublisher("workflow",
									"kd.bos.bec.engine.job_queue");
						}
						publisherSimple.publish(job);
					}
					log.info(String.format("sendMqDirect-%s", job.getId()));
				}
			}
			// The daily count rises by the full list size only after every job has been published;
			// an exception midway skips the increment even though some jobs were already sent.
			EvtCacheHelper.incSentEventMqDirectlyDayAmount(jobs.size());
		} catch (Exception e) {
			log.error(WfUtils.getExceptionStacktrace(e));
		} finally {
			if (publisher != null) {
				publisher.close();
			}
			if (publisherUrgent != null) {
				publisherUrgent.close();
			}
			if (publisherSimple != null) {
				publisherSimple.close();
			}
			if (publisherSimpleUrgent != null) {
				publisherSimpleUrgent.close();
			}
		}
	}

	/**
	 * 为空、属于bec等或未注册的应用编码要置为wf
	 */
	private static String getAppNum(String appNum) {
		// Empty codes and the platform codes bec, wfs, wftask and bpm always map to "wf",
		// case-insensitively.
		if (WfUtils.isEmpty(appNum) || appNum.equalsIgnoreCase("bec") || appNum.equalsIgnoreCase("wfs")
				|| appNum.equalsIgnoreCase("wftask") || appNum.equalsIgnoreCase("bpm")) {
			return "wf";
		}
		List<String> registeredAppIdArray;
		// The registered list comes from the comma-separated "registedAppIds" system property; a
		// blank property sends everything to "wf".
		String registeredAppIds = System.getProperty("registedAppIds");
		if (StringUtils.isBlank(registeredAppIds)) {
			return "wf";
		} else {
			
			// Entries are not trimmed, so "a, b" holds " b" and a code of "b" does not match it;
			// matching is case-sensitive. With "a,b", code "b" returns "b" and code "c" returns
			// "wf".
			registeredAppIdArray = Arrays.asList(registeredAppIds.split(","));
			if(registeredAppIdArray == null) {
				return "wf";
			}
			return registeredAppIdArray.contains(appNum) ? appNum : "wf";
		}
	}

}
