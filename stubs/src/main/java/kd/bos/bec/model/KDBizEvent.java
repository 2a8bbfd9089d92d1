package kd.bos.bec.model;

/** Stand-in for a business event: its number, id, source data (JSON) and variables (JSON). */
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
