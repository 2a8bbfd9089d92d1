package kd.bos.workflow.engine.impl.persistence.entity.event;

import kd.bos.workflow.engine.impl.persistence.entity.Entity;

/** Stand-in for the event centre's log record. */
public interface EventLogEntity extends Entity {
	String getScene();

	void setScene(String scene);

	String getEntitynumber();

	void setEntitynumber(String entitynumber);

	Long getJobid();

	void setJobid(Long jobid);

	void setBusinesskey(String businesskey);

	String getEventnumber();

	void setEventnumber(String eventnumber);

	void setEventid(Long eventid);

	void setContent(String content);
}
