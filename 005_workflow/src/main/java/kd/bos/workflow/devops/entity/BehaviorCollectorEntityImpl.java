/*
 * Maps each property of one wf_opbehaviorcollect row to a DynamicObject field of the same name, in
 * lower case. The getters and setters touch no other state, and no value is checked.
 */
package kd.bos.workflow.devops.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

/**
 * Behaviour collector row of wf_opbehaviorcollect, held in a DynamicObject.
 */
public class BehaviorCollectorEntityImpl extends AbstractEntity implements BehaviorCollectorEntity {

	public BehaviorCollectorEntityImpl() {
	}

	/**
	 * Wraps a row already loaded, so the setters change that row.
	 */
	public BehaviorCollectorEntityImpl(DynamicObject obj) {
		super(obj);
	}

	@Override
	public String getNumber() {
		return dynamicObject.getString("number");
	}

	@Override
	public void setNumber(String number) {
		dynamicObject.set("number", number);
	}

	@Override
	public void setName(LocaleString name) {
		dynamicObject.set("name", name);
	}

	@Override
	public void setAppNumber(String appNumber) {
		dynamicObject.set("appnumber", appNumber);
	}

	@Override
	public long getTotal() {
		// Read as a long, so totals beyond the int range are kept.
		return dynamicObject.getLong("total");
	}

	@Override
	public void setTotal(long total) {
		// Changes only the object in memory. Nothing is saved until an entity manager stores it.
		dynamicObject.set("total", total);
	}

	@Override
	public String getType() {
		return dynamicObject.getString("type");
	}

	@Override
	public void setType(String type) {
		dynamicObject.set("type", type);
	}

	@Override
	public ILocaleString getTypeName() {
		return dynamicObject.getLocaleString("typename");
	}

	@Override
	public void setTypeName(ILocaleString typeName) {
		dynamicObject.set("typename", typeName);
	}

	@Override
	public void setDim(String dim) {
		dynamicObject.set("dim", dim);
	}

	@Override
	public void setCategory(String category) {
		dynamicObject.set("category", category);
	}
}
