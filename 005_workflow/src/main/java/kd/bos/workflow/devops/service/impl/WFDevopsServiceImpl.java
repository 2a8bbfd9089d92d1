/*
 * Implements the workflow devops service by running almost every operation as a command through
 * the inherited commandExecutor, so each read or write of alarm rules, alarm send logs,
 * message-to-MQ job records, indicators, behavior records and reject-bill records happens inside a
 * CommandContext that supplies the entity managers. Most methods either hand off to a dedicated
 * command class or use an anonymous Command that fetches one manager, loads or saves entities and
 * returns. sendRecoverSysErrorProcessInstanceJob instead builds a message job and sends it to MQ
 * directly. sendIndicatorsToMq pages through indicators, increments their send counts and
 * publishes their ids to MQ in batches of 500.
 */
package kd.bos.workflow.devops.service.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.devops.cmd.GetErrorMsgToMqJobsCmd;
import kd.bos.workflow.devops.cmd.GetErrorMsgToMqJobsCountCmd;
import kd.bos.workflow.devops.cmd.RecoverSysErrorProcessInstanceCmd;
import kd.bos.workflow.devops.cmd.SendAlarmMessageCmd;
import kd.bos.workflow.devops.cmd.TestingMqAndScheduleStateCmd;
import kd.bos.workflow.devops.entity.AlarmMsgSendLogEntity;
import kd.bos.workflow.devops.entity.AlarmMsgSendLogEntityManager;
import kd.bos.workflow.devops.entity.AlarmRuleEntityManager;
import kd.bos.workflow.devops.entity.BehaviorCollectorEntity;
import kd.bos.workflow.devops.entity.BehaviorCollectorEntityManager;
import kd.bos.workflow.devops.entity.DevopsIndicatorEntity;
import kd.bos.workflow.devops.entity.DevopsIndicatorEntityManager;
import kd.bos.workflow.devops.entity.DevopsRejectBillEntity;
import kd.bos.workflow.devops.entity.DevopsRejectBillEntityManager;
import kd.bos.workflow.devops.entity.MsgJobToMqEntity;
import kd.bos.workflow.devops.entity.MsgJobToMqEntityManager;
import kd.bos.workflow.devops.service.WFDevopsService;
import kd.bos.workflow.devops.statisticalanalysis.indicator.WFDevopsDataInfo;
import kd.bos.workflow.devops.statisticalanalysis.mq.WfDevopsProducer;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.ServiceImpl;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.cmd.job.JobHandleStrategyFactory;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.jobexecutor.JobUtil;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobStateEnum;

public class WFDevopsServiceImpl extends ServiceImpl implements WFDevopsService {
	/**
	 * Used only by sendIndicatorsToMq, to log a failed MQ publish without aborting the remaining
	 * batches.
	 */
	private Log logger = LogFactory.getLog(WFDevopsServiceImpl.class);

	/**
	 * The configuration goes to ServiceImpl, which holds the commandExecutor and
	 * processEngineConfiguration used by the methods below.
	 */
	public WFDevopsServiceImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
		super(processEngineConfiguration);
	}

	@Override
	public DynamicObjectCollection getErrorMsgToMqJobs(int start, int limit, List<QFilter> filters, String orderBy) {
		// Paging arguments and filters are passed through unchanged; pair this with
		// getErrorMsgToMqJobsCount, given the same filters, to page the same result set.
		return this.commandExecutor
				.execute(new GetErrorMsgToMqJobsCmd(start, limit, filters, orderBy));
	}

	@Override
	public Long getErrorMsgToMqJobsCount(List<QFilter> filters) {
		return this.commandExecutor.execute(new GetErrorMsgToMqJobsCountCmd(filters));
	}

	@Override
	public MsgJobToMqEntity findMsgToJobById(Long id) {
		return this.commandExecutor.execute(new Command<MsgJobToMqEntity>() {
			@Override
			public MsgJobToMqEntity execute(CommandContext commandContext) {
				// The manager's findById result is returned as is, with no null check here.
				return ((MsgJobToMqEntityManager) commandContext
						.getEntityManager(MsgJobToMqEntityManager.class)).findById(id);
			}
		});
	}

	@Override
	public Boolean isExitSameSceneAlarmRule(String scene, Long pkId) {
		return this.commandExecutor.execute(new Command<Boolean>() {
			@Override
			public Boolean execute(CommandContext commandContext) {
				// Both the scene and pkId go to existSameSceneRule, and its answer is returned
				// unchanged.
				return ((AlarmRuleEntityManager) commandContext.getEntityManager(AlarmRuleEntityManager.class))
						.existSameSceneRule(scene, pkId);
			}
		});
	}

	@Override
	public void sendAlarmMessage(String scene, Long monitorId, Map<String, Object> params) {
		this.commandExecutor.execute(new SendAlarmMessageCmd(scene, monitorId, params));
	}

	@Override
	public AlarmMsgSendLogEntity getLastUnfinishSysErrorMessage() {
		return this.commandExecutor.execute(new Command<AlarmMsgSendLogEntity>() {
			@Override
			public AlarmMsgSendLogEntity execute(CommandContext commandContext) {
				// Looks up unfinished send logs for the "syserror" scene only.
				List<AlarmMsgSendLogEntity> logs = ((AlarmMsgSendLogEntityManager) commandContext
						.getEntityManager(AlarmMsgSendLogEntityManager.class))
						.findUnfinishLogByScence("syserror");
				// An empty list yields null; otherwise the first log in the manager's order is
				// returned and the rest are ignored.
				return logs.isEmpty() ? null : logs.get(0);
			}
		});
	}

	@Override
	public void testingMqAndScheduleState() {
		this.commandExecutor.execute(new TestingMqAndScheduleStateCmd());
	}

	@Override
	public void abandSendLogEntityByAlarmRuleId(Long ruleId) {
		this.commandExecutor.execute(new Command<Void>() {
			@Override
			public Void execute(CommandContext commandContext) {
				AlarmMsgSendLogEntityManager entityManager = (AlarmMsgSendLogEntityManager) commandContext
						.getEntityManager(AlarmMsgSendLogEntityManager.class);
				// Each uncompleted log of the rule is set to "suspend" and updated one by one
				// within the same command context.
				List<AlarmMsgSendLogEntity> entitys = entityManager.findUncompleteLogsByRuleId(ruleId);
				entitys.forEach(entity -> {
					entity.setState("suspend");
					entityManager.update(entity);
				});
				return null;
			}
		});
	}

	@Override
	public void sendRecoverSysErrorProcessInstanceJob() {
		// Runs outside commandExecutor: the job entity manager only creates the instance, and the
		// job is handed to JobUtil.sendJobToMQ rather than inserted here.
		JobEntity job = this.processEngineConfiguration.getJobEntityManager().create();
		job.setId(Long.valueOf(DB.genGlobalLongId()));
		job.setJobType("message");
		// With zero retries, the job is not marked for another attempt if its handler fails.
		job.setRetries(0);
		job.setJobHandlerType("async-devops-recoversyserror-job");
		// The handler configuration carries only appId "wf", serialized to JSON.
		Map<String, Object> payload = new HashMap(1);
		payload.put("appId", "wf");
		job.setJobHandlerConfiguration(SerializationUtils.toJsonString(payload));
		// RequestContext.get() must return a context here, or reading the trace id fails before
		// anything is sent.
		job.setRootTraceNo(RequestContext.get().getTraceId());
		job.setSource(JobHandleStrategyFactory.getWFSource());
		job.setState(JobStateEnum.CREATED.getNumber());
		JobUtil.sendJobToMQ(job);
	}

	@Override
	public void updateMsgJobToMqData(Long jobId, String state, String error, String errinfo) {
		this.commandExecutor.execute(new Command<Void>() {
			@Override
			public Void execute(CommandContext commandContext) {
				MsgJobToMqEntityManager entityManager = (MsgJobToMqEntityManager) commandContext
						.getEntityManager(MsgJobToMqEntityManager.class);
				// The record for jobId must exist, since its fields are set without a null check.
				MsgJobToMqEntity entity = entityManager.findById(jobId);
				entity.setState(state);
				entity.setErrorCode(error);
				entity.setErrorInfo(errinfo);
				// The same errinfo is stored both as the error info and as its tag.
				entity.setErrorInfoTag(errinfo);
				entityManager.update(entity);
				return null;
			}
		});
	}

	@Override
	public void repairSysErrorProcessInstance() {
		this.commandExecutor.execute(new RecoverSysErrorProcessInstanceCmd());
	}

	@Override
	public void finishTestingMsgJobToMq(Long jobId) {
		this.commandExecutor.execute(new Command<Void>() {
			@Override
			public Void execute(CommandContext commandContext) {
				MsgJobToMqEntityManager entityManager = (MsgJobToMqEntityManager) commandContext
						.getEntityManager(MsgJobToMqEntityManager.class);
				// As in updateMsgJobToMqData, the record for jobId must exist.
				MsgJobToMqEntity entity = entityManager.findById(jobId);
				entity.setEndDate(new Date());
				entity.setState("complete");
				// "success" is set only when no error type was recorded earlier, so an error
				// recorded before completion is kept.
				if (WfUtils.isEmpty(entity.getErrorType())) {
					entity.setErrorType("success");
				}
				entityManager.update(entity);
				return null;
			}
		});
	}

	@Override
	public void sendIndicatorsToMq() {
		this.commandExecutor.execute(new Command<Void>() {
			@Override
			public Void execute(CommandContext commandContext) {
				DevopsIndicatorEntityManager entityManager = (DevopsIndicatorEntityManager) commandContext
						.getEntityManager(DevopsIndicatorEntityManager.class);
				// A configured count of zero or below falls back to 10000; this one limit serves
				// as page size, loop target and initial list capacity.
				int allowQueryDevopsIndicatorCount = WfConfigurationUtil.getAllowQueryDevopsIndicatorCount();
				allowQueryDevopsIndicatorCount = allowQueryDevopsIndicatorCount > 0
						? allowQueryDevopsIndicatorCount
						: 10000;
				boolean fetchMore = true;
				List<DevopsIndicatorEntity> entitys = new ArrayList<>(allowQueryDevopsIndicatorCount);
				// Keeps fetching until a page comes back short of the limit or enough eligible
				// indicators have been collected. Both conditions use the same limit.
				Long lastId = 0L;
				while (fetchMore) {
					// Reads at most one page of id, createDate and sendtimes, ordered by id and
					// starting after lastId.
					List<DevopsIndicatorEntity> indicators = entityManager
							.getTopnDatas(allowQueryDevopsIndicatorCount, "id",
									"id,createDate,sendtimes", lastId);
					// The next page starts after the last id read, so each row is read once a run.
					lastId = indicators.isEmpty() ? lastId : indicators.get(indicators.size() - 1).getId();
					// an indicator is resent once per elapsed day since creation, fewer than 4 times in total
					entitys.addAll(indicators.stream()
							.filter(entity -> (entity.getCreateDate().getTime()
									+ entity.getSendTimes() * 24 * 60 * 60 * 1000L
									< System.currentTimeMillis()
									&& entity.getSendTimes() < 4))
							.collect(Collectors.toList()));
					// Example with limit 10000: a full page giving 3000 eligible rows leads to
					// another page; a page of 4000 rows ends the loop. The collected list can
					// exceed the limit, since a whole page's eligible rows are added before the
					// check (9000 plus 5000 gives 14000).
					if (indicators.size() >= allowQueryDevopsIndicatorCount
							&& entitys.size() < allowQueryDevopsIndicatorCount)
						continue;
					fetchMore = false;
				}
				// Nothing is updated or published when no indicator is due.
				if (!entitys.isEmpty()) {
					List<Object[]> paramsList = new ArrayList(entitys.size());
					StringJoiner sj = new StringJoiner(",");
					int inBatch = 0;
					int i = 0;
					int len = entitys.size();
					for (DevopsIndicatorEntity entity : entitys) {
						sj.add(entity.getId().toString());
						// Each parameter row is {sendTimes + 1, id}, computed from the value read
						// in the loop above.
						paramsList.add(new Object[] { entity.getSendTimes() + 1, entity.getId() });
						i++;
						inBatch++;
						// A batch is flushed every 500 entities and at the last one, so 1200 due
						// indicators give batches of 500, 500 and 200.
						if (inBatch == 500 || i == len) {
							inBatch = 0;
							// Send counts are written before publishing, so a failed publish below
							// still leaves the counts incremented and the rows wait a further day
							// to be picked again.
							entityManager.batchUpdateRetryTimes(paramsList, 500);
							try {
								// The message carries type "dataCapture" and the batch ids joined
								// by commas, such as "101,102,103".
								WFDevopsDataInfo info = new WFDevopsDataInfo();
								info.setType("dataCapture");
								info.setData(sj.toString());
								WfDevopsProducer.publish(info);
							} catch (Exception e) {
								WFDevopsServiceImpl.this.logger.info(
										"WFDevopsServiceImpl: send to MQ is error:" + WfUtils.getExceptionStacktrace(e));
							}
							// A fresh list and joiner start the next batch so no id is sent twice.
							paramsList = new ArrayList<>();
							sj = new StringJoiner(",");
						}
					}
				}
				return null;
			}
		});
	}

	@Override
	public List<DevopsIndicatorEntity> getIndicatorEntitysByIds(List<Long> list) {
		return this.commandExecutor
				.execute(new Command<List<DevopsIndicatorEntity>>() {
					@Override
					public List<DevopsIndicatorEntity> execute(CommandContext commandContext) {
						// The id list is passed to findByIds as given.
						return ((DevopsIndicatorEntityManager) commandContext
								.getEntityManager(DevopsIndicatorEntityManager.class)).findByIds(list);
					}
				});
	}

	@Override
	public void saveBehaviorInfo(BehaviorCollectorEntity entity, boolean isUpdate) {
		this.commandExecutor.execute(new Command<Void>() {
			@Override
			public Void execute(CommandContext commandContext) {
				BehaviorCollectorEntityManager entityManager = (BehaviorCollectorEntityManager) commandContext
						.getEntityManager(BehaviorCollectorEntityManager.class);
				// The caller decides whether the entity already exists; insert or update is chosen
				// only by isUpdate.
				if (isUpdate) {
					entityManager.update(entity);
				} else {
					entityManager.insert(entity);
				}
				return null;
			}
		});
	}

	@Override
	public List<BehaviorCollectorEntity> findBehaviorInfoByNumberAndType(String number, final String type) {
		return this.commandExecutor
				.execute(new Command<List<BehaviorCollectorEntity>>() {
					@Override
					public List<BehaviorCollectorEntity> execute(CommandContext commandContext) {
						// Matches on both number and type; the overload below passes a null type.
						return ((BehaviorCollectorEntityManager) commandContext
								.getEntityManager(BehaviorCollectorEntityManager.class)).findByNumberAndType(number,
								type);
					}
				});
	}

	@Override
	public List<BehaviorCollectorEntity> findBehaviorInfoByNumberAndType(String number) {
		// How a null type is treated is up to findByNumberAndType in the manager.
		return findBehaviorInfoByNumberAndType(number, null);
	}

	@Override
	public List<DevopsRejectBillEntity> getDevopsRejectBillInfo(String entityNumber, String businessKey) {
		return this.commandExecutor
				.execute(new Command<List<DevopsRejectBillEntity>>() {
					@Override
					public List<DevopsRejectBillEntity> execute(CommandContext commandContext) {
						// Both the entity number and the business key are passed to the manager
						// for the lookup.
						return ((DevopsRejectBillEntityManager) commandContext
								.getEntityManager(DevopsRejectBillEntityManager.class))
								.findByEntityNumberAndBusinessKey(entityNumber, businessKey);
					}
				});
	}

	@Override
	public void saveDevopsRejectBillInfo(DevopsRejectBillEntity entity, boolean isUpdate) {
		this.commandExecutor.execute(new Command<Void>() {
			@Override
			public Void execute(CommandContext commandContext) {
				DevopsRejectBillEntityManager entityManager = (DevopsRejectBillEntityManager) commandContext
						.getEntityManager(DevopsRejectBillEntityManager.class);
				// As in saveBehaviorInfo, isUpdate alone chooses between update and insert.
				if (isUpdate) {
					entityManager.update(entity);
				} else {
					entityManager.insert(entity);
				}
				return null;
			}
		});
	}

	@Override
	public void saveDevopsIndicator(DevopsIndicatorEntity entity) {
		// Always inserts; there is no update path for indicators here.
		this.commandExecutor.execute(new Command<Void>() {
			@Override
			public Void execute(CommandContext commandContext) {
				((DevopsIndicatorEntityManager) commandContext.getEntityManager(DevopsIndicatorEntityManager.class))
						.insert(entity);
				return null;
			}
		});
	}

	@Override
	public void deleteDevopsIndicatorsByIds(List<Long> deleteIds) {
		// The ids are passed straight to the manager's bulk delete.
		this.commandExecutor.execute(new Command<Void>() {
			@Override
			public Void execute(CommandContext commandContext) {
				((DevopsIndicatorEntityManager) commandContext.getEntityManager(DevopsIndicatorEntityManager.class))
						.deleteDevopsIndicatorsByIds(deleteIds);
				return null;
			}
		});
	}

	@Override
	public void batchUpdateDevopsIndicatorsSendTimes(List<Long> ids) {
		// Unlike sendIndicatorsToMq, which writes each row's computed count, this leaves the
		// increment to the manager for every id given.
		this.commandExecutor.execute(new Command<Void>() {
			@Override
			public Void execute(CommandContext commandContext) {
				((DevopsIndicatorEntityManager) commandContext.getEntityManager(DevopsIndicatorEntityManager.class))
						.batchUpdateDevopsIndicatorsSendTimes(ids);
				return null;
			}
		});
	}
}
