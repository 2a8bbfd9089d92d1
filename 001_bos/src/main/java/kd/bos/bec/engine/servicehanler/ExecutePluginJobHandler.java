/*
 * Turns a dispatch job's stored configuration into a business event and hands it to the plug-in
 * class named by the subscription configuration. The inherited restoreContext parses the
 * configuration into a map. From that map the handler reads json, eventId, eventNumber, variables
 * and subscriptionConfig, builds the event, and then loads and runs the plug-in by reflection.
 */
package kd.bos.bec.engine.servicehanler;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.engine.persistence.job.EvtJobEntity;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.JsonEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.jobexecutor.AbstractJobHandler;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;

/**
 * Runs the plug-in that a subscription's service configuration names ("plugin": its class) on the event that
 * the dispatch job handed on: an entity event when the job has the bill's entity, else a JSON event.
 */
public class ExecutePluginJobHandler extends AbstractJobHandler {
	/**
	 * The job executor looks the handler up by this type, which getType returns.
	 */
	public static final String TYPE = "event-execute-plugin";

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public void execute(EvtJobEntity job, String configuration, ExecutionEntity execution, CommandContext commandContext) {
		Map<String, Object> payload = restoreContext(configuration);
		String json = (String) payload.get("json");
		KDBizEvent event;
		if (WfUtils.isNotEmpty(job.getEntityNumber())) {
			EntityEvent entityEvent = new EntityEvent();
			entityEvent.setEntityNumber(job.getEntityNumber());
			// Expects the event JSON to carry a "businesskeys" array, which becomes the entity
			// event's list of business keys.
			entityEvent.setBusinesskeys(JSON.parseObject(json).getJSONArray("businesskeys").toJavaList(String.class));
			event = entityEvent;
		} else {
			event = new JsonEvent();
		}
		// eventId must be present and numeric; casting through Number accepts whichever integer
		// type the JSON parser produced.
		event.setEventId(((Number) payload.get("eventId")).longValue());
		event.setEventNumber((String) payload.get("eventNumber"));
		event.setSource(json);
		event.setVariables((String) payload.get("variables"));
		String plugin = JSON.parseObject((String) payload.get("subscriptionConfig")).getString("plugin");
		// A missing or empty plugin name fails the job before any class is loaded.
		if (WfUtils.isEmpty(plugin)) {
			throw new IllegalStateException("subscription " + payload.get("subscriptionNumber") + " names no plug-in");
		}
		try {
			// The named class needs a public no-argument constructor and must implement
			// IEventServicePlugin, or the cast throws. Reflection failures are rethrown unchecked,
			// so the job fails.
			Object result = ((IEventServicePlugin) Class.forName(plugin).newInstance()).handleEvent(event);
			log.info(String.format("plug-in %s handled event %s: %s", plugin, event.getEventNumber(), result));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
