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

	String getBusinesskey();

	void setBusinesskey(String businesskey);

	String getEventnumber();

	void setEventnumber(String eventnumber);

	Long getEventid();

	void setEventid(Long eventid);

	String getContent();

	void setContent(String content);
}
