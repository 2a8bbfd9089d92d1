package kd.bos.workflow.engine.impl.persistence.entity;

import java.util.Date;

/** Stand-in for the engine's stored entity. */
public interface Entity {
	Long getId();

	void setId(Long id);

	Object getPersistentState();

	Date getCreateDate();

	void setCreateDate(Date createDate);

	Date getModifyDate();

	void setModifyDate(Date modifyDate);
}
