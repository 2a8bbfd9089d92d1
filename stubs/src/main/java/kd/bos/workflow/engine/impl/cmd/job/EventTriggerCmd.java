package kd.bos.workflow.engine.impl.cmd.job;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.servicehelper.workflow.EventServiceHelper;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.job.AbstractJobEntity;

/** Stand-in for the engine's event trigger: the event and its parameters go to the event centre. */
public class EventTriggerCmd implements Command<Void> {
	private final String eventNumber;
	private final String json;

	public EventTriggerCmd(String eventNumber, String json) {
		this.eventNumber = eventNumber;
		this.json = json;
	}

	/** The event of a job: the parameters and the job's process instance, business key and entity. */
	public EventTriggerCmd(String eventNumber, AbstractJobEntity job, Map<String, Object> params) {
		this.eventNumber = eventNumber;
		Map<String, Object> all = new LinkedHashMap<>(params);
		all.put("processInstanceId", job.getProcessInstanceId());
		all.put("businessKey", job.getBusinessKey());
		all.put("entityNumber", job.getEntityNumber());
		this.json = SerializationUtils.toJsonString(all);
	}

	@Override
	public Void execute(CommandContext commandContext) {
		EventServiceHelper.triggerEventSubscribe(eventNumber, json);
		return null;
	}
}
