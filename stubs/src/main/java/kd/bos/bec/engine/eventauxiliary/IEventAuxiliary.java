package kd.bos.bec.engine.eventauxiliary;

import java.util.Map;

import kd.bos.bec.model.KDBizEvent;
import kd.bos.workflow.engine.delegate.VariableScope;

/** Stand-in for the event centre's helper of one kind of event. */
public interface IEventAuxiliary {
	String getEventBizKey(Map<String, Object> payload);

	KDBizEvent createBizEvent(Map<String, Object> payload);

	VariableScope getVariableScope(Map<String, Object> payload);
}
