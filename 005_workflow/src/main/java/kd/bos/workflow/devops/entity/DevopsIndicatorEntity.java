package kd.bos.workflow.devops.entity;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;

/**
 * 流程运维指标: one collected indicator value, waiting to be sent and folded into its totals.
 */
public interface DevopsIndicatorEntity extends Entity {

	String getNumber();

	void setNumber(String number);

	String getDimValue();

	void setDimValue(String dimValue);

	ILocaleString getDimDisplayValue();

	void setDimDisplayValue(ILocaleString dimDisplayValue);

	/**
	 * JSON of the indicator's special properties (field "param").
	 */
	String getParams();

	void setParams(String params);

	/**
	 * The count this value adds (field "count").
	 */
	int getAddCount();

	void setAddCount(int addCount);

	/**
	 * How many times the value has been sent to the devops queue.
	 */
	int getSendTimes();
}
