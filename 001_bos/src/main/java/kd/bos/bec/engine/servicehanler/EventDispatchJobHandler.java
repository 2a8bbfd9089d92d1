/*
 * Runs an asynchronous dispatch job for one business event. It rebuilds the event payload from the
 * job configuration and works out the chain of event keys that led to this event. It then loads
 * the enabled subscriptions for the event number, creates one service job for each subscription
 * whose condition holds, and pushes those jobs straight to the message queue.
 * fixJobAndDealEvtCycle either reads the key chain from the payload or walks back through earlier
 * jobs that share the same root event instance, and it stops dispatch when the current key is
 * already in the chain, so events that keep triggering each other are cut off. createEventJob
 * fills an EventDispatchContext from the subscription row, and getEventJobEntity picks the job
 * type from the service implementation class name. Every step writes to one StringBuilder, which
 * execute logs and saves as an event log record in its finally block, whether dispatch succeeds,
 * stops on a cycle or fails.
 */
package kd.bos.bec.engine.servicehanler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bec.engine.EventDispatchContext;
import kd.bos.bec.engine.EvtLogUtils;
import kd.bos.bec.engine.asyncexecutor.EvtJobManager;
import kd.bos.bec.engine.eventauxiliary.EventAuxiliaryFactory;
import kd.bos.bec.engine.eventauxiliary.IEventAuxiliary;
import kd.bos.bec.engine.persistence.job.EvtJobEntity;
import kd.bos.bec.engine.persistence.job.EvtJobEntityManager;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.delegate.VariableScope;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.jobexecutor.AbstractJobHandler;
import kd.bos.workflow.engine.impl.persistence.entity.event.EventLogEntity;
import kd.bos.workflow.engine.impl.persistence.entity.event.EventLogEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.impl.util.condition.ConditionUtil;

/**
 * 创建job
 */
public class EventDispatchJobHandler extends AbstractJobHandler {
    /** 事件分发job类型*/
    public static final String TYPE = "async-event-dispatch";

    /**
     * Keys shared by getSubscriptions, which uses them as SQL column aliases and as keys of each
     * subscription map, and by the code in execute and createEventJob that reads those maps.
     */
    public static final String SERVICEID = "serviceId";
    public static final String EVENTID = "eventId";
    public static final String EXPRESSION = "expression";
    public static final String SUBSCRIPTIONNUMBER = "subscriptionNumber";
    public static final String SUBSCRIPTIONID = "subscriptionId";
    public static final String SUBSCRIPTIONCONFIG = "subscriptionConfig";
    public static final String SERVICENUMBER = "serviceNumber";
    public static final String SERVICEIMPL = "serviceImpl";
    public static final String ERRORNOTIFY = "errorNotify";
    public static final String ERRORSTRATEGY = "errorStrategy";
    public static final String EXECUTORVALUE = "executorvalue";
    /**
     * Error code of the KDException raised when a key cycle is found; execute catches this code
     * and returns without dispatching, while any other KDException is rethrown.
     */
    public static final String ERROR_EVENTSHOWERERROR = "eventShowerError";

    /**
     * For these three event numbers, getSubscriptions leaves out subscriptions whose service
     * number is sendMsg.
     */
    private static final List<String> MESSAGE_EVENTS = Arrays.asList("wf.AfterCreateMessageEvent", "wf.AfterChangeMessageStateEvent", "wf.AfterDeleteMessageEvent");

    public static final String EVENTSOURCE = "eventSource";
    public static final String EVENTENTITY = "eventEntity";
    public static final String APPID = "appId";
    public static final String OPERATEPARAMSCONF = "operateparamsconf";
    public static final String OPTYPE = "optype";
    public static final String INNERSERVICE = "innerService";

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * Dispatches one event job. The bizKey is filled in before the key chain is checked, and the
     * chain is checked before any subscription is read. The job's root event instance id is read
     * only after fixJobAndDealEvtCycle has set it, so this order of steps must be kept.
     */
    @Override
    public void execute(EvtJobEntity job, String configuration, ExecutionEntity execution, CommandContext commandContext) {
        // Collects the whole trace text; the finally block logs it and stores it as the event log
        // content.
        StringBuilder sb = new StringBuilder();
        // Stays null if getting the job entity manager fails; in that case the finally block still
        // logs the trace but saves no event log.
        EventLogEntity evtLog = null;
        long begin = System.currentTimeMillis();
        try {
            EvtJobEntityManager evtJobMgr = commandContext.getEvtJobEntityManager();
            evtLog = EventLogEntityImpl.create();
            evtLog.setScene("dispatchEventJob");
            // restoreContext turns the job configuration into the payload map. The entries
            // eventNumber, eventType and json, and the optional entries eventBizkeyLine and
            // becEventOperationParams, are read from it here and in the helper methods.
            Map<String, Object> payload = restoreContext(configuration);
            String evtNumber = (String) payload.get("eventNumber");
            sb.append(ResManager.loadKDString("开始执行事件[", "EventDispatchJobHandler_0", "bos-wf-engine"))
                    .append(evtNumber)
                    .append(ResManager.loadKDString("]job分析与分发:", "EventDispatchJobHandler_1", "bos-wf-engine"));

            String eventType = (String) payload.get("eventType");
            // The auxiliary chosen by event type builds the bizKey, the KDBizEvent and the
            // variable scope, all from the same payload.
            IEventAuxiliary eventAuxiliary = EventAuxiliaryFactory.getEventAuxiliary(eventType);

            String eventBizKey = job.getBizKey();
            // A job without a bizKey gets one computed from the payload and stored on the job, so
            // the chain check and every child job use that same key.
            if (WfUtils.isEmpty(eventBizKey)) {
                sb.append(String.format("job%s bizKey,", job.getId()));
                eventBizKey = eventAuxiliary.getEventBizKey(payload);
                job.setBizKey(eventBizKey);//生成bizKey
            }

            List<String> eventBizKeyLine = new ArrayList<>(16);
            String eventBizKeyLineInfo = eventBizKey;
            try {
                // Sets the job's root event instance id and returns the key chain, ending with
                // this job's bizKey. The chain is joined with commas, so [A, B, C] becomes
                // "A,B,C", and that string is passed to every child job.
                eventBizKeyLine = fixJobAndDealEvtCycle(job, sb, evtJobMgr, eventBizKey, payload);
                eventBizKeyLineInfo = WfUtils.listToString(eventBizKeyLine, ",");
            } catch (KDException e) {
                log.info(WfUtils.getExceptionStacktrace(e));
                // A cycle makes execute return normally; the finally block still saves the trace,
                // which already holds the cycle message. Any other KDException is rethrown.
                if (e.getErrorCode().getCode().equals(ERROR_EVENTSHOWERERROR)) {
                    return;
                }
                throw e;
            }

            // These log fields are set only after the chain check passes, so a job stopped by a
            // cycle saves a log that carries only the scene and the trace text.
            evtLog.setEventnumber(evtNumber);
            evtLog.setJobid(job.getId());
            evtLog.setEntitynumber(job.getEntityNumber());

            evtLog.setBusinesskey(job.getBusinessKey());

            // 查询事件的订阅
            List<Map<String, Object>> subscriptions = getSubscriptions(evtNumber);

            if (!subscriptions.isEmpty()) {
                sb.append(ResManager.loadKDString("找到订阅", "EventDispatchJobHandler_2", "bos-wf-engine")).append(subscriptions.size()).append(ResManager.loadKDString("个，", "EventDispatchJobHandler_3", "bos-wf-engine"));
                KDBizEvent event = eventAuxiliary.createBizEvent(payload);
                sb.append(ResManager.loadKDString("创建事件，", "EventDispatchJobHandler_4", "bos-wf-engine"));

                // Every row was selected by the same event number; the event id is taken from the
                // first row and used for both the event and the log.
                Long evtId = (Long) subscriptions.get(0).get(EVENTID);
                event.setEventId(evtId);
                evtLog.setEventnumber(event.getEventNumber());
                evtLog.setEventid(evtId);

                // If the scope is null, every subscription matches. If an expression is empty,
                // that subscription matches. Otherwise the expression is evaluated against this
                // scope.
                VariableScope variableScope = eventAuxiliary.getVariableScope(payload);
                EvtJobManager jobMgr = commandContext.getEvtJobManager();
                List<EvtJobEntity> evtJobs = new ArrayList<>();
                Long srcJobId = job.getId();
                // Read after fixJobAndDealEvtCycle, so child jobs inherit the root event instance
                // id that method set.
                Long rootEvtInstId = job.getRootEventInstId();
                String json = (String) payload.get("json");//事件实体

                for (Map<String, Object> subscription : subscriptions) {
                    String expression = (String) subscription.get(EXPRESSION);//判断表达式

                    sb.append(ResManager.loadKDString("\r\n判断订阅【", "EventDispatchJobHandler_5", "bos-wf-engine")).append(subscription.get(SUBSCRIPTIONNUMBER)).append(ResManager.loadKDString("】条件【", "EventDispatchJobHandler_6", "bos-wf-engine")).append(expression).append('】');
                    // Example: with a scope present and an empty expression the result is true
                    // without any evaluation; with a scope present and a non-empty expression,
                    // hasTrueCondition decides.
                    boolean meetCondition = variableScope == null || WfUtils.isEmpty(expression);
                    if (meetCondition || ConditionUtil.hasTrueCondition(expression, variableScope, null)) {
                        // Each child job gets the same event object, source job id, root instance
                        // id, bizKey and key chain; only the subscription differs.
                        evtJobs.add(createEventJob(event, subscription, srcJobId, json, sb, rootEvtInstId, eventBizKey, eventBizKeyLineInfo, payload));//创建下级JOB
                    } else {
                        sb.append(ResManager.loadKDString("不满足！", "EventDispatchJobHandler_7", "bos-wf-engine"));
                    }
                }
                sb.append(ResManager.loadKDString("生成serviceJob【", "EventDispatchJobHandler_8", "bos-wf-engine")).append(evtJobs.size()).append(ResManager.loadKDString("】个，发送MQ！", "EventDispatchJobHandler_9", "bos-wf-engine"));
                // Called even when no subscription matched, in which case the list is empty.
                jobMgr.eventSendMqdirct(evtJobs);//job直推
            }
        } catch (RuntimeException e) {
            sb.append(ResManager.loadKDString("分发出错，error【\r\n", "EventDispatchJobHandler_10", "bos-wf-engine")).append(WfUtils.getExceptionStacktrace(e)).append("\r\n】");
            throw e;
        } finally {
            // The elapsed time covers the whole dispatch, including the subscription query and job
            // creation.
            long end = System.currentTimeMillis();
            sb.append(ResManager.loadKDString("耗时", "EventDispatchJobHandler_24", "bos-wf-engine")).append(end - begin).append("ms。");
            log.info(sb.toString());
            if (evtLog != null) {
                evtLog.setContent(sb.toString());
                EvtLogUtils.saveEvtLog(evtLog);
            }
        }
    }

    /**
     * 1.兼容老版本
     * 2.解决事件风暴
     */
    private List<String> fixJobAndDealEvtCycle(EvtJobEntity job, StringBuilder sb, EvtJobEntityManager evtJobMgr, String eventBizKey, Map<String, Object> payload) {
        // Returns the key chain, oldest key first and the current bizKey last, and sets the job's
        // root event instance id on every path. When srcTraceId is set, there are two cases: a
        // chain read from the payload is only tested for the current key, while an empty chain is
        // rebuilt by walking back through jobs of the same root instance. When srcTraceId is
        // missing, the job is treated as a source event.
        List<String> eventBizKeyLine = new ArrayList<>(16);
        //优先从payload中获取事件链路
        String eventBizKeyLineStr = (String) payload.get("eventBizkeyLine");
        if (WfUtils.isNotEmpty(eventBizKeyLineStr)) {
            // Copied into a modifiable list because Arrays.asList returns a fixed-size list, and
            // keys are appended to it later.
            eventBizKeyLine = new ArrayList<>(Arrays.asList(eventBizKeyLineStr.split(",")));
        }
        sb.append(String.format(ResManager.loadKDString("从缓存中获取事件链路[%s];", "EventDispatchJobHandler_13", "bos-wf-engine"), eventBizKeyLineStr));
        // createEventJob stores the dispatching request's trace id in this same field on each
        // service job it creates, and the backward walk below follows these values.
        String srcTraceId = job.getSrcTraceId();
        if (WfUtils.isNotEmpty(srcTraceId)) {
            //兼容老版本的job
            EvtJobEntity srcJob = evtJobMgr.findByTraceId(srcTraceId);

            // jobId和rootJobId一样的是事件源头
            job.setRootEventInstId(job.getRootJobId());//初始化为当前job
            // The source job's root instance id is used when it has one. Otherwise the job named
            // by srcJobId supplies its root instance id or, failing that, its root job id. If
            // neither job is found, the job keeps its own root job id.
            if (srcJob != null) {
                if (WfUtils.isNotEmpty(srcJob.getRootEventInstId())) {
                    job.setRootEventInstId(srcJob.getRootEventInstId());
                } else {
                    //兼容老版本，直接升级的场景
                    sb.append(ResManager.loadKDString("srcTrace不为空，但是没有firstEvtInstId，这么稀奇的情况都遇到了，一定要记录场景!!!暂时使用srcjob的分发job作为firstEvtInst", "EventDispatchJobHandler_15", "bos-wf-engine"));
                    if (WfUtils.isNotEmpty(job.getSrcJobId())) {
                        srcJob = evtJobMgr.findById(job.getSrcJobId());
                        if (srcJob != null) {
                            if (WfUtils.isNotEmpty(srcJob.getRootEventInstId())) {
                                job.setRootEventInstId(srcJob.getRootEventInstId());
                            } else {
                                job.setRootEventInstId(srcJob.getRootJobId());
                            }
                        }
                    }
                }
            }

            // 做个风暴的处理，一个rootInstId，这个eventBizkey肯定不一样的
            if (eventBizKeyLine.isEmpty()) {
                // Equal ids mean no earlier root was found, so the chain starts with this job's
                // key alone.
                if (job.getRootEventInstId().equals(job.getRootJobId())) {//跑到事件源头了，保存目前的事件队列
                    sb.append(String.format(ResManager.loadKDString("job[%s]为源头事件;", "EventDispatchJobHandler_16", "bos-wf-engine"), job.getRootJobId()));
                    eventBizKeyLine.add(eventBizKey);
                } else {
                    // Loads every job of the same root event instance once, then indexes the jobs
                    // by root trace number and by id, so the backward walk needs no further
                    // queries.
                    List<EvtJobEntity> sameRootInstJobs = evtJobMgr.findByRootEvtInstIds(job.getRootEventInstId());
                    Map<String, EvtJobEntity> srcTraceKeyMapJobs = new HashMap<>(sameRootInstJobs.size());
                    Map<Long, EvtJobEntity> idKeyMapJobs = new HashMap<>(sameRootInstJobs.size());
                    for (EvtJobEntity ej : sameRootInstJobs) {
                        // Jobs with the same root trace number overwrite each other in the map, so
                        // the last one returned is kept.
                        srcTraceKeyMapJobs.put(ej.getRootTraceNo(), ej);
                        idKeyMapJobs.put(ej.getId(), ej);
                    }
                    String tmpSrcTraceId = srcTraceId;

                    // i counts steps. The test i++ > 20 breaks on the twenty-second pass, so at
                    // most 21 steps are processed. The cap also ends the walk when no dispatch job
                    // is found, because tmpSrcTraceId then does not change.
                    int i = 0;
                    // 找到头
                    while (WfUtils.isNotEmpty(tmpSrcTraceId) && srcTraceKeyMapJobs.get(tmpSrcTraceId) != null) {
                        if (i++ > 20) {
                            sb.append(ResManager.loadKDString("循环超过20，不再计算事件链！", "EventDispatchJobHandler_17", "bos-wf-engine"));
                            break;
                        }
                        // The job run under this trace is the service job that raised the event;
                        // its source job is the dispatch job whose bizKey is added to the chain.
                        EvtJobEntity srcServiceJob = srcTraceKeyMapJobs.get(tmpSrcTraceId);
                        EvtJobEntity srcDispatchJob = null;
                        if (WfUtils.isNotEmpty(srcServiceJob.getSrcJobId())) {
                            srcDispatchJob = idKeyMapJobs.get(srcServiceJob.getSrcJobId());
                            // When srcJobId does not match a loaded job, the dispatch job is
                            // looked up by the service job's srcTraceId instead.
                            if (srcDispatchJob == null && WfUtils.isNotEmpty(srcServiceJob.getSrcTraceId())){//兼容老版本srcjobId为0的场景
                                sb.append(String.format(ResManager.loadKDString("根据SrcTraceId[%1$s]获取job[%2$s]", "EventDispatchJobHandler_18", "bos-wf-engine"), srcServiceJob.getSrcTraceId(),srcServiceJob.getId()));
                                srcDispatchJob = srcTraceKeyMapJobs.get(srcServiceJob.getSrcTraceId());
                            }
                        }

                        if (srcDispatchJob != null) {
                            String tmpBizKey = srcDispatchJob.getBizKey();//上一个
                            // The first step is added without a cycle test; each later step is
                            // tested against all keys collected so far.
                            if (srcTraceId.equals(tmpSrcTraceId)) {//第一个不参与计算
                                tmpSrcTraceId = srcDispatchJob.getSrcTraceId();
                                eventBizKeyLine.add(tmpBizKey);
                                continue;
                            }
                            sb.append(String.format(ResManager.loadKDString("job[%1$s]计算出bizKey[%2$s]", "EventDispatchJobHandler_19", "bos-wf-engine"), srcDispatchJob.getId(), tmpBizKey));
                            // Example: the walk collects B, then A, then meets B again. B is
                            // already in the chain, so the job stores the message and a
                            // KDException with the cycle code is thrown.
                            if (eventBizKeyLine.contains(tmpBizKey)) {//明确成环了
                                String infoMsg = String.format(ResManager.loadKDString("计算事件队列时发现形成了事件风暴，由后续向前找过程中的事件链%1$s，重复的事件标志%2$s，当前消息%3$s，重复的消息%4$s", "EventDispatchJobHandler_20", "bos-wf-engine"), WfUtils.listToString(eventBizKeyLine, ","), tmpBizKey, job.getId(), srcDispatchJob.getId());
                                job.setExceptionMessage(infoMsg);
                                sb.append(infoMsg);
                                throw new KDException(new ErrorCode(ERROR_EVENTSHOWERERROR, infoMsg), "");
                            }
                            eventBizKeyLine.add(tmpBizKey);
                            // Moves one hop further back, to the trace of the service job that
                            // raised the earlier dispatch job's event.
                            tmpSrcTraceId = srcDispatchJob.getSrcTraceId();
                        }
                    }
                    // The walk collected keys newest first; reversing puts them oldest first. For
                    // example, [B, A] becomes [A, B], and appending the current key C gives [A, B,
                    // C].
                    Collections.reverse(eventBizKeyLine);
                    sb.append(String.format(ResManager.loadKDString("设置分发job[%1$s]的事件链路缓存[%2$s]", "EventDispatchJobHandler_21", "bos-wf-engine"), job.getRootJobId(), WfUtils.listToString(eventBizKeyLine, ",")));
                    eventBizKeyLine.add(eventBizKey);
                }
            } else {//直接判断重复即可
                //如果已经形成了事件风暴，给个错误然后日志里能看到
                if (eventBizKeyLine.contains(eventBizKey)) {
                    // With a chain from the payload, only the current key is tested. For example,
                    // payload "K1,K2" with bizKey K1 throws the cycle error, while bizKey K3
                    // returns [K1, K2, K3].
                    String infoMsg = String.format(ResManager.loadKDString("形成事件风暴，当前事件标志%1$s，事件链%2$s", "EventDispatchJobHandler_22", "bos-wf-engine"), eventBizKey, WfUtils.listToString(eventBizKeyLine, ","));
                    job.setExceptionMessage(infoMsg);
                    sb.append(infoMsg);
                    throw new KDException(new ErrorCode(ERROR_EVENTSHOWERERROR, infoMsg), "");
                }
                eventBizKeyLine.add(eventBizKey);
            }
        } else {
            // Without srcTraceId the job is its own root. The current key is appended to any chain
            // read from the payload, with no duplicate test.
            sb.append(String.format(ResManager.loadKDString("job[%s]没有srcTraceId，也很稀奇呢，当成起始事件处理。", "EventDispatchJobHandler_23", "bos-wf-engine"), job.getId()));
            job.setRootEventInstId(job.getRootJobId());//初始化为当前job
            eventBizKeyLine.add(eventBizKey);
        }
        return eventBizKeyLine;
    }

    /**
     * 生成服务Job
     */
    private EvtJobEntity createEventJob(KDBizEvent event, Map<String, Object> subscription, Long srcJobId, String json, StringBuilder sb, Long rootEvtInstId, String bizKey, String bizKeyLineInfo, Map<String, Object> payload) {
        // Builds one service job for a matched subscription. The context carries the event, the
        // raw event json, the subscription and service ids and numbers, the error handling
        // settings and the joined key chain.
        EventDispatchContext context = new EventDispatchContext();

        String serviceImpl = (String) subscription.get(SERVICEIMPL);

        // Non-null only for the plugin and operation implementations when they have a config; only
        // then are operation parameters copied into the event variables.
        JSONObject jsonObject = getSubscriptionJson(serviceImpl, subscription);

        if (jsonObject != null) {
            setOperParam(event, jsonObject, serviceImpl, payload);
        }

        context.setEvent(event);
        context.setJson(json);
        context.setSubscriptionId((Long) subscription.get(SUBSCRIPTIONID));
        context.setSubscriptionConfig((String) subscription.get(SUBSCRIPTIONCONFIG));
        context.setSubscriptionNumber((String) subscription.get(SUBSCRIPTIONNUMBER));
        context.setServiceId((Long) subscription.get(SERVICEID));
        context.setServiceNumber((String) subscription.get(SERVICENUMBER));
        context.setEventBizkeyLine(bizKeyLineInfo);
        context.setErrorNotify((String) subscription.get(ERRORNOTIFY));
        context.setExecutorvalue((String) subscription.get(EXECUTORVALUE));
        context.setErrorStrategy((String) subscription.get(ERRORSTRATEGY));

        // Resolved before the job is created, so the value can be set on both the context and the
        // job; a null or empty value leaves both unset.
        String appNumForSubApp = getAppNumForSubApp(serviceImpl, subscription, jsonObject);
        if (WfUtils.isNotEmpty(appNumForSubApp)) {
            context.setAppNumForSubApp(appNumForSubApp);
        }
        sb.append(ResManager.loadKDString("满足，创建服务Job【", "EventDispatchJobHandler_11", "bos-wf-engine"));
        EvtJobEntity evtJob = getEventJobEntity(serviceImpl, context, sb);
        evtJob.setSrcJobId(srcJobId);
        // The root instance id and bizKey passed in belong to this dispatch job, so a later
        // dispatch job can walk back through this service job to it.
        evtJob.setRootEventInstId(rootEvtInstId);
        evtJob.setBizKey(bizKey);
        // fixJobAndDealEvtCycle later follows srcTraceId values hop by hop to rebuild the key
        // chain.
        evtJob.setSrcTraceId(RequestContext.get().getTraceId());//上级分发jobTraceId
        if (WfUtils.isNotEmpty(appNumForSubApp)) {
            evtJob.setAppNumForSubApp(appNumForSubApp);
        }

        sb.append(evtJob.getId()).append('】');

        return evtJob;
    }

    /**
     * Turns the subscription's operation parameter config into a JSON string of event variables.
     * The config is a comma-separated list of entries. Each entry loses its first and last
     * character and is split on '/' into a type, a key and an optional value. Type "0" with a
     * value stores that value. Any other entry copies the key from the payload's
     * becEventOperationParams map, trying the exact key first and then its lower-case form. For
     * example, inner text "0/qty/5" gives qty=5, and "1/Qty" copies Qty or qty from the map.
     */
    private void setOperParam(KDBizEvent event, JSONObject jsonObject, String serviceImpl, Map<String, Object> payload) {
        try {
            String operateparamsconf = null;
            // For the plugin implementation, the parameter list sits inside a JSON string stored
            // under value; for the operation implementation, it is a top-level field.
            if ("kd.bos.bec.engine.servicehanler.ExecutePluginJobHandler".equalsIgnoreCase(serviceImpl)) {
                String value = jsonObject.getString("value");
                if (WfUtils.isNotEmpty(value)) {
                    JSONObject valueObject = JSON.parseObject(value);
                    if (valueObject != null) {
                        operateparamsconf = valueObject.getString(OPERATEPARAMSCONF);
                    }
                }
            }
            if ("kd.bos.bec.engine.servicehanler.ExecuteOperationJobHandler".equalsIgnoreCase(serviceImpl)) {
                operateparamsconf = jsonObject.getString(OPERATEPARAMSCONF);
            }
            // No configured parameters leaves the event variables untouched.
            if (WfUtils.isEmpty(operateparamsconf)) {
                return;
            }
            String[] operateparamsconfArr = operateparamsconf.split(",");
            if (operateparamsconfArr == null || operateparamsconfArr.length < 1) {
                return;
            }

            Map<String, Object> operationParamsMap = (Map<String, Object>) payload.get("becEventOperationParams");
            JSONObject paramJson = new JSONObject();
            for (int i = 0; i < operateparamsconfArr.length; i++) {
                String paramsconf = operateparamsconfArr[i];
                // An entry shorter than two characters makes substring throw; the catch below then
                // logs a line and no parameters are set.
                paramsconf = paramsconf.substring(1, paramsconf.length() - 1);
                String[] operateparamArr = paramsconf.split("/");
                if (operateparamArr == null || (operateparamArr != null && operateparamArr.length < 2)) {
                    continue;
                }
                int length = operateparamArr.length;
                String type = operateparamArr[0];
                String key = operateparamArr[1];
                if (type == null || key == null) {
                    continue;
                }
                // Type "0" with only two parts has no value of its own and falls through to the
                // map lookup.
                if ("0".equalsIgnoreCase(type) && length > 2) {
                    paramJson.put(key, operateparamArr[2]);
                } else {
                    if (operationParamsMap == null) {
                        continue;
                    }
                    if (operationParamsMap.containsKey(key)) {
                        // A map value that is not a String fails the cast; like any other
                        // exception here, it is caught and no variables are set.
                        paramJson.put(key, (String) operationParamsMap.get(key));
                    } else if (operationParamsMap.containsKey(key.toLowerCase())) {
                        paramJson.put(key, (String) operationParamsMap.get(key.toLowerCase()));
                    }
                }
            }
            // execute passes one event object for every subscription, so variables set here stay
            // on that object while later subscriptions are processed. An empty result leaves any
            // earlier variables in place.
            if (!paramJson.isEmpty()) {
                event.setVariables(paramJson.toJSONString());
            }
        } catch (Exception se) {
            log.info("操作参数加载失败。");
        }
    }

    /**
     * Parses the subscription config only for the plugin and operation implementations, compared
     * ignoring case; any other implementation, or a null config, gives null.
     */
    private JSONObject getSubscriptionJson(String impl, Map<String, Object> subscription) {
        if ("kd.bos.bec.engine.servicehanler.ExecutePluginJobHandler".equalsIgnoreCase(impl)
                || "kd.bos.bec.engine.servicehanler.ExecuteOperationJobHandler".equalsIgnoreCase(impl)) {
            String subscriptionConfig = (String) subscription.get(SUBSCRIPTIONCONFIG);
            if (subscriptionConfig != null) {
                return JSON.parseObject(subscriptionConfig);
            }
        }
        return null;
    }

    /**
     * Works out the application number for the service job. A subscription whose service has
     * innerService "0" uses the service's app id; otherwise the source depends on the
     * implementation class. Any exception, including the NullPointerException that a null impl
     * causes in the string switch, is logged and gives null.
     */
    private String getAppNumForSubApp(String impl, Map<String, Object> subscription, JSONObject jsonObject) {
        String appNumForSubApp = null;
        String subscriptionConfig = (String) subscription.get(SUBSCRIPTIONCONFIG);
        try {
            if ("0".equalsIgnoreCase((String) subscription.get(INNERSERVICE))) {
                String appid = (String)subscription.get(APPID);
                if (appid != null) {
                    return BizAppServiceHelp.getAppNumByAppId(appid);
                }
                return null;
            }
            // Unlike getSubscriptionJson, this switch compares case-sensitively, so a class name
            // in different case falls to default and gives null.
            switch (impl) {
                case "kd.bos.bec.engine.servicehanler.ExecutePluginJobHandler":
                    // Reuses the config the caller already parsed, if any; otherwise parses it
                    // here.
                    JSONObject jsonObjectPlugin = jsonObject;
                    if (jsonObjectPlugin == null) {
                        jsonObjectPlugin = JSON.parseObject(subscriptionConfig);
                    }
                    if (jsonObjectPlugin != null) {
                        String value = jsonObjectPlugin.getString("value");
                        if (WfUtils.isNotEmpty(value)) {
                            JSONObject valueObject = JSON.parseObject(value);
                            // The appid text in the nested value object is returned as it is,
                            // without any lookup.
                            appNumForSubApp = valueObject.getString("appid");
                        }
                    }
                    break;
                case "kd.bos.bec.engine.servicehanler.ExecuteOperationJobHandler":
                    JSONObject jsonObjectOperation = jsonObject;
                    if (jsonObjectOperation == null) {
                        jsonObjectOperation = JSON.parseObject(subscriptionConfig);
                    }
                    if (jsonObjectOperation != null) {
                        String optype = jsonObjectOperation.getString(OPTYPE);
                        String targetentity = jsonObjectOperation.getString("targetentity");
                        // For optype custom, targetentity holds an entity id, which is first
                        // turned into an entity number. Otherwise targetentity, or evententity
                        // when targetentity is empty, is already an entity number.
                        if ("custom".equalsIgnoreCase(optype)) {
                            appNumForSubApp = getAppNumByEntityNumber(MetadataDao.getNumberById(targetentity));
                        } else {
                            if (WfUtils.isNotEmpty(targetentity)) {
                                appNumForSubApp = getAppNumByEntityNumber(targetentity);
                            } else {
                                appNumForSubApp = getAppNumByEntityNumber(jsonObjectOperation.getString("evententity"));
                            }
                        }
                    }
                    break;
                case "kd.bos.bec.engine.servicehanler.EventMicroServiceJobHandler":
                    // getSubscriptionJson returns null for this implementation, so the config is
                    // always parsed here.
                    JSONObject jsonObjectMicro = JSON.parseObject(subscriptionConfig);
                    if (jsonObjectMicro != null) {
                        appNumForSubApp = jsonObjectMicro.getString("appid");
                    }
                    break;
                case "kd.bos.bec.engine.servicehanler.EventExecuteRPAJobHandler":
                    // The app id comes from the service row and is converted to an app number.
                    String appid = (String) subscription.get(APPID);
                    if (appid != null) {
                        appNumForSubApp = BizAppServiceHelp.getAppNumByAppId(appid);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            log.info("服务job获取apppid失败。");
            log.error(WfUtils.getExceptionStacktrace(e));
            return null;
        }
        log.info(String.format("createEventJobAppId--[%s]", appNumForSubApp));
        return appNumForSubApp;
    }

    /**
     * Maps an entity number to its app id through the workflow cache, then to an app number. An
     * empty entity number, or no cached app id, gives null.
     */
    private String getAppNumByEntityNumber(String entityNumber) {
        if (WfUtils.isEmpty(entityNumber)) {
            return null;
        }
        String appidRes = WfCacheHelper.getAppIdByEntityNumber(entityNumber);
        if (WfUtils.isNotEmpty(appidRes)) {
            return BizAppServiceHelp.getAppNumByAppId(appidRes);
        }
        return null;
    }

    /**
     * Reads the enabled subscriptions for one event number and turns each row into a map keyed by
     * the column aliases.
     */
    private List<Map<String, Object>> getSubscriptions(String evtNumber) {
        StringBuilder sql = new StringBuilder();
        // Subscription, service and event must all have status '1'. Because the WHERE clause tests
        // columns of both joined tables, rows with no matching service or event are dropped
        // despite the LEFT JOINs.
        sql.append("SELECT ")
                .append("c.fsource ").append(EVENTSOURCE).append(", ")
                .append("c.fentity ").append(EVENTENTITY).append(", ")
                .append("c.ftype ").append(OPTYPE).append(", ")
                .append("b.fapp ").append(APPID).append(", ")
                .append("b.finnerservice ").append(INNERSERVICE).append(", ")
                .append("a.fevent ").append(EVENTID).append(", ")
                .append("a.fid ").append(SUBSCRIPTIONID).append(", ")
                .append("a.fnumber ").append(SUBSCRIPTIONNUMBER).append(", ")
                .append("a.fserviceconfig ").append(SUBSCRIPTIONCONFIG).append(", ")
                .append("a.fservice ").append(SERVICEID).append(", ")
                .append("b.fimplementation ").append(SERVICEIMPL).append(", ")
                .append("a.fservicenumber ").append(SERVICENUMBER).append(", ")
                .append("a.ferrorstrategy ").append(ERRORSTRATEGY).append(", ")
                .append("a.ferrornotify ").append(ERRORNOTIFY).append(", ")
                .append("a.fexecutorvalue ").append(EXECUTORVALUE).append(", ")
                .append("a.fexpression ").append(EXPRESSION).append(' ')
                .append("FROM ")
                .append("t_evt_subscription a ")
                .append("LEFT JOIN t_evt_service b ON a.FSERVICE = b.fid ")
                .append("LEFT JOIN t_evt_event c ON a.fevent = c.fid ")
                .append("WHERE a.feventnumber = ? ")
                .append("and a.fstatus = '1' ")
                .append("and b.fstatus = '1'")
                .append("and c.fstatus = '1'");
        if (MESSAGE_EVENTS.contains(evtNumber)) {
            sql.append(" and b.fnumber != 'sendMsg' ");
        }
        List<Map<String, Object>> subscriptions = new ArrayList<>();

        // The event number is a bound parameter; try-with-resources closes the DataSet after the
        // rows are copied.
        try (DataSet ds = DB.queryDataSet("be.subscription", DBRoute.workflow, sql.toString(), new Object[]{evtNumber})) {
            for (Iterator<Row> iter = ds.iterator(); iter.hasNext(); ) {
                Row row = iter.next();
                Map<String, Object> subscription = new HashMap<>();
                // Id columns are read as Long because execute and createEventJob cast these
                // entries to Long; the other columns keep whatever type the row returns.
                subscription.put(EVENTID, row.getLong(EVENTID));
                subscription.put(SUBSCRIPTIONID, row.getLong(SUBSCRIPTIONID));
                subscription.put(SUBSCRIPTIONNUMBER, row.get(SUBSCRIPTIONNUMBER));
                subscription.put(SUBSCRIPTIONCONFIG, row.get(SUBSCRIPTIONCONFIG));
                subscription.put(SERVICEID, row.getLong(SERVICEID));
                subscription.put(SERVICENUMBER, row.get(SERVICENUMBER));
                subscription.put(SERVICEIMPL, row.getString(SERVICEIMPL));
                subscription.put(ERRORNOTIFY, row.get(ERRORNOTIFY));
                subscription.put(ERRORSTRATEGY, row.get(ERRORSTRATEGY));
                subscription.put(EXPRESSION, row.get(EXPRESSION));
                subscription.put(EXECUTORVALUE, row.get(EXECUTORVALUE));
                subscription.put(EVENTSOURCE, row.get(EVENTSOURCE));
                subscription.put(EVENTENTITY, row.get(EVENTENTITY));
                subscription.put(APPID, row.get(APPID));
                subscription.put(OPTYPE, row.get(OPTYPE));
                subscription.put(INNERSERVICE, row.get(INNERSERVICE));
                subscriptions.add(subscription);
            }
        }
        return subscriptions;
    }

    /**
     * 按服务实现类创建服务job
     */
    private EvtJobEntity getEventJobEntity(String impl, EventDispatchContext ctx, StringBuilder sb) {
        // Takes the job manager from Context.getCommandContext() instead of a parameter, so this
        // method depends on a command context being current when it is called.
        EvtJobManager jobMgr = Context.getCommandContext().getEvtJobManager();
        EvtJobEntity job = null;
        // Maps the implementation class name, compared case-sensitively, to a job type; unknown
        // names become execute-ext-event. impl must not be null, because a switch on a null string
        // throws NullPointerException.
        switch (impl) {
            case "kd.bos.bec.engine.servicehanler.ExecutePluginJobHandler":
                job = jobMgr.createCommonEvtJob(ctx, "event-execute-plugin");
                break;
            case "kd.bos.bec.engine.servicehanler.ExecuteOperationJobHandler":
                job = jobMgr.createCommonEvtJob(ctx, "event-execute-operation");
                break;
            case "kd.bos.bec.engine.servicehanler.EventSendMsgJobHandler":
                job = jobMgr.createCommonEvtJob(ctx, "event-send-message");
                break;
            case "kd.bos.bec.engine.servicehanler.TriggerHttpApiJobHandler":
                job = jobMgr.createCommonEvtJob(ctx, "trigger-http-api");
                break;
            case "kd.bos.bec.engine.servicehanler.ExeCustomEvtOperationJobHandler":
                job = jobMgr.createCommonEvtJob(ctx, "customevent-execute-operation");
                break;
            case "kd.bos.bec.engine.servicehanler.EventStartProcessJobHandler":
                job = jobMgr.createCommonEvtJob(ctx, "event-start-process");
                break;
            case "kd.bos.bec.engine.servicehanler.EventMicroServiceJobHandler":
                job = jobMgr.createCommonEvtJob(ctx, "event-execute-microservice");
                break;
            case "kd.bos.bec.engine.servicehanler.TryCloseBizFlowEventHandler":
                job = jobMgr.createCommonEvtJob(ctx, "tryCloseBizFlow");
                break;
            case "kd.bos.bec.engine.servicehanler.EventExecuteRPAJobHandler":
                job = jobMgr.createCommonEvtJob(ctx, "event-execute-rpa");
                break;
            case "kd.bos.bec.engine.servicehanler.UpdateRPAStatusJobHandler":
                job = jobMgr.createCommonEvtJob(ctx, "update-RPA-status");
                break;
            default:
                job = jobMgr.createCommonEvtJob(ctx, "execute-ext-event");
                break;
        }

        sb.append(ResManager.loadKDString("创建service Job 【impl=", "EventDispatchJobHandler_12", "bos-wf-engine")).append(impl).append('】');
        KDBizEvent event = ctx.getEvent();
        // For an entity event with at least one business key, the first key and the entity number
        // are set on the job; an empty key list sets neither.
        if (event instanceof EntityEvent) {
            List<String> businesskeys = ((EntityEvent) event).getBusinesskeys();
            String entityNumber = ((EntityEvent) event).getEntityNumber();
            if (businesskeys != null && !businesskeys.isEmpty()) {
                job.setBusinessKey(businesskeys.get(0));
                job.setEntityNumber(entityNumber);
            }
        }
        // The event id, service id and subscription id are stored in the job's process instance
        // id, process definition id and execution id fields.
        job.setProcessInstanceId(event.getEventId());
        job.setProcessDefinitionId(ctx.getServiceId());
        job.setExecutionId(ctx.getSubscriptionId());
        return job;
    }
}
