/*
 * Collector row that holds a running total for one indicator number and type. Number, total, type
 * and type name can be read back, while name, app number, dim and category are write-only here.
 */
package kd.bos.workflow.devops.entity;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;

/**
 * 操作行为采集统计: the running total of one indicator number and type.
 */
public interface BehaviorCollectorEntity extends Entity {

	String getNumber();

	void setNumber(String number);

	void setName(LocaleString name);

	void setAppNumber(String appNumber);

	/**
	 * A running total, so callers read it, add to it and set it again.
	 */
	long getTotal();

	void setTotal(long total);

	String getType();

	void setType(String type);

	ILocaleString getTypeName();

	void setTypeName(ILocaleString typeName);

	void setDim(String dim);

	void setCategory(String category);
}
