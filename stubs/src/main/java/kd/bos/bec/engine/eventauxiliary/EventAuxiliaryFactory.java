package kd.bos.bec.engine.eventauxiliary;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.workflow.engine.delegate.VariableScope;

/**
 * Stand-in for the event centre's event helpers. The payload's json is the event's source data: for
 * an entity event (type "entity") it holds entityNumber and businesskeys. An event's business key is
 * its number with the bills' keys (or the source data); its variables are the source data's fields.
 */
public class EventAuxiliaryFactory {

	public static IEventAuxiliary getEventAuxiliary(String eventType) {
		boolean entity = "entity".equalsIgnoreCase(eventType);
		return new IEventAuxiliary() {
			@Override
			public String getEventBizKey(Map<String, Object> payload) {
				JSONObject data = data(payload);
				Object keys = entity && data != null ? data.get("businesskeys") : payload.get("json");
				return payload.get("eventNumber") + "_" + keys;
			}

			@Override
			public KDBizEvent createBizEvent(Map<String, Object> payload) {
				JSONObject data = data(payload);
				KDBizEvent event = entity ? new EntityEvent() : new KDBizEvent();
				if (entity && data != null) {
					((EntityEvent) event).setEntityNumber(data.getString("entityNumber"));
					((EntityEvent) event).setBusinesskeys(data.getObject("businesskeys", List.class));
				}
				event.setEventNumber((String) payload.get("eventNumber"));
				event.setSource((String) payload.get("json"));
				return event;
			}

			@Override
			public VariableScope getVariableScope(Map<String, Object> payload) {
				JSONObject data = data(payload);
				return data == null ? null : data::get;
			}
		};
	}

	private static JSONObject data(Map<String, Object> payload) {
		Object json = payload.get("json");
		return json instanceof String && ((String) json).trim().startsWith("{") ? JSON.parseObject((String) json) : null;
	}
}
