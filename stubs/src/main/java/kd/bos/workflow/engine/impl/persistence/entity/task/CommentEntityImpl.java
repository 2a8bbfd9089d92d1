package kd.bos.workflow.engine.impl.persistence.entity.task;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

/** Stand-in for the engine's approval comment: its values are held in a DynamicObject. */
public class CommentEntityImpl extends AbstractEntity implements CommentEntity {

	public CommentEntityImpl(DynamicObject dynamicObject) {
		super(dynamicObject);
	}

	@Override
	public String getType() {
		return dynamicObject.getString("type");
	}

	@Override
	public String getDecisionType() {
		return dynamicObject.getString("decisiontype");
	}

	@Override
	public String getTerminalWay() {
		return dynamicObject.getString("terminalway");
	}

	@Override
	public String getEntityNumber() {
		return dynamicObject.getString("entitynumber");
	}

	@Override
	public ILocaleString getEntityName() {
		return dynamicObject.getLocaleString("entityname");
	}

	@Override
	public String getBusinessKey() {
		return dynamicObject.getString("businesskey");
	}

	@Override
	public String getBillNo() {
		return dynamicObject.getString("billno");
	}
}
