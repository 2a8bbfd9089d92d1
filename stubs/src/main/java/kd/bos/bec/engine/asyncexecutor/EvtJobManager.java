/*
 * createCommonEvtJob stores a CREATED job whose configuration is JSON of the context's event and
 * subscription fields and whose root is itself. eventSendMqdirct updates each job, then calls
 * JobUtil.sendMqDirect by reflection and wraps reflective failures in IllegalStateException.
 */
package kd.bos.bec.engine.asyncexecutor;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bec.engine.EventDispatchContext;
import kd.bos.bec.engine.persistence.job.EvtJobEntity;
import kd.bos.bec.engine.persistence.job.EvtJobEntityImpl;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobStateEnum;

/**
 * Stand-in for the event centre's job manager: creates the stored service jobs, and sends jobs to MQ
 * directly through the engine's JobUtil.sendMqDirect after saving what was set on them.
 */
public class EvtJobManager {

	/** A new stored job of the type; its configuration is the dispatch context as JSON. */
	public EvtJobEntity createCommonEvtJob(EventDispatchContext ctx, String type) {
		EvtJobEntityImpl job = new EvtJobEntityImpl();
		job.setJobHandlerType(type);
		Map<String, Object> configuration = new LinkedHashMap<>();
		configuration.put("eventNumber", ctx.getEvent().getEventNumber());
		configuration.put("eventId", ctx.getEvent().getEventId());
		configuration.put("variables", ctx.getEvent().getVariables());
		configuration.put("json", ctx.getJson());
		configuration.put("subscriptionId", ctx.getSubscriptionId());
		configuration.put("subscriptionNumber", ctx.getSubscriptionNumber());
		configuration.put("subscriptionConfig", ctx.getSubscriptionConfig());
		configuration.put("serviceId", ctx.getServiceId());
		configuration.put("serviceNumber", ctx.getServiceNumber());
		configuration.put("eventBizkeyLine", ctx.getEventBizkeyLine());
		configuration.put("errorNotify", ctx.getErrorNotify());
		configuration.put("errorStrategy", ctx.getErrorStrategy());
		configuration.put("executorvalue", ctx.getExecutorvalue());
		job.setJobHandlerConfiguration(SerializationUtils.toJsonString(configuration));
		job.setAppNumForSubApp(ctx.getAppNumForSubApp());
		job.setState(JobStateEnum.CREATED.getNumber());
		job.setCreateDate(WfUtils.now());
		Context.getCommandContext().getEvtJobEntityManager().insert(job);
		job.setRootJobId(job.getId());
		return job;
	}

	public void eventSendMqdirct(List<EvtJobEntity> jobs) {
		for (EvtJobEntity job : jobs) {
			Context.getCommandContext().getEvtJobEntityManager().update(job);
		}
		try {
			Class.forName("kd.bos.workflow.engine.impl.jobexecutor.JobUtil").getMethod("sendMqDirect", List.class)
					.invoke(null, jobs);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
