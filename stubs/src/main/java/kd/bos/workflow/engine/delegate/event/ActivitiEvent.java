package kd.bos.workflow.engine.delegate.event;

/** Stand-in for an engine event: its type and what it is about. */
public class ActivitiEvent {
	private final ActivitiEventType type;
	private final Object entity;

	public ActivitiEvent(ActivitiEventType type, Object entity) {
		this.type = type;
		this.entity = entity;
	}

	public ActivitiEventType getType() {
		return type;
	}

	public Object getEntity() {
		return entity;
	}
}
