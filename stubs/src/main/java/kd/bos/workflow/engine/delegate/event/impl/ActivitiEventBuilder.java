package kd.bos.workflow.engine.delegate.event.impl;

import kd.bos.workflow.engine.delegate.event.ActivitiEvent;
import kd.bos.workflow.engine.delegate.event.ActivitiEventType;

/** Stand-in for the engine's event builder. */
public class ActivitiEventBuilder {

	public static ActivitiEvent createAsyncMessageEvent(ActivitiEventType type, String jobHandlerType,
			String configuration, Object job, Throwable exception) {
		return new ActivitiEvent(type, jobHandlerType + " " + configuration + " " + exception.getMessage());
	}
}
