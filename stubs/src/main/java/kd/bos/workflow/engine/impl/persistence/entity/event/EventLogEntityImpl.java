package kd.bos.workflow.engine.impl.persistence.entity.event;

import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

/** Stand-in for the event centre's log record, stored in entity evt_log. */
public class EventLogEntityImpl extends AbstractEntity implements EventLogEntity {
	public static final String ENTITY = "evt_log";

	public EventLogEntityImpl() {
		super(ENTITY);
	}

	public static EventLogEntity create() {
		return new EventLogEntityImpl();
	}

	@Override
	public String getScene() {
		return dynamicObject.getString("scene");
	}

	@Override
	public void setScene(String scene) {
		dynamicObject.set("scene", scene);
	}

	@Override
	public String getEntitynumber() {
		return dynamicObject.getString("entitynumber");
	}

	@Override
	public void setEntitynumber(String entitynumber) {
		dynamicObject.set("entitynumber", entitynumber);
	}

	@Override
	public Long getJobid() {
		return toLong(dynamicObject.get("jobid"));
	}

	@Override
	public void setJobid(Long jobid) {
		dynamicObject.set("jobid", jobid);
	}

	@Override
	public void setBusinesskey(String businesskey) {
		dynamicObject.set("businesskey", businesskey);
	}

	@Override
	public String getEventnumber() {
		return dynamicObject.getString("eventnumber");
	}

	@Override
	public void setEventnumber(String eventnumber) {
		dynamicObject.set("eventnumber", eventnumber);
	}

	@Override
	public void setEventid(Long eventid) {
		dynamicObject.set("eventid", eventid);
	}

	@Override
	public void setContent(String content) {
		dynamicObject.set("content", content);
	}

}
