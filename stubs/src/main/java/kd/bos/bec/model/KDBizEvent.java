package kd.bos.bec.model;

import com.alibaba.fastjson.annotation.JSONType;

/**
 * Stand-in for a business event: its number, id, source data (JSON) and variables (JSON). As JSON, an
 * entity event is marked "eventType":"entity" and a JSON event "eventType":"json".
 */
@JSONType(typeKey = "eventType", seeAlso = { EntityEvent.class, JsonEvent.class })
public class KDBizEvent {
	private Long eventId;
	private String eventNumber;
	private String source;
	private String variables;

	public Long getEventId() {
		return eventId;
	}

	public void setEventId(Long eventId) {
		this.eventId = eventId;
	}

	public String getEventNumber() {
		return eventNumber;
	}

	public void setEventNumber(String eventNumber) {
		this.eventNumber = eventNumber;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getVariables() {
		return variables;
	}

	public void setVariables(String variables) {
		this.variables = variables;
	}

}
