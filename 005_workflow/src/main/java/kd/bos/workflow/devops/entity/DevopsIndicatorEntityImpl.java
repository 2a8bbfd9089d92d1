/*
 * Maps one collected wf_devopsindicator value onto DynamicObject fields. Params are stored in
 * "param" and the added count in "count", while the send count can only be read here.
 */
package kd.bos.workflow.devops.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

/**
 * Indicator row of wf_devopsindicator, held in a DynamicObject.
 */
public class DevopsIndicatorEntityImpl extends AbstractEntity implements DevopsIndicatorEntity {

	public DevopsIndicatorEntityImpl() {
	}

	public DevopsIndicatorEntityImpl(DynamicObject obj) {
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
	public String getDimValue() {
		return dynamicObject.getString("dimvalue");
	}

	@Override
	public void setDimValue(String dimValue) {
		dynamicObject.set("dimvalue", dimValue);
	}

	@Override
	public ILocaleString getDimDisplayValue() {
		return dynamicObject.getLocaleString("dimdisplayvalue");
	}

	@Override
	public void setDimDisplayValue(ILocaleString dimDisplayValue) {
		dynamicObject.set("dimdisplayvalue", dimDisplayValue);
	}

	@Override
	public String getParams() {
		// Kept as a JSON string, not parsed.
		return dynamicObject.getString("param");
	}

	@Override
	public void setParams(String params) {
		dynamicObject.set("param", params);
	}

	@Override
	public int getAddCount() {
		// The field is "count", not "addcount".
		return dynamicObject.getInt("count");
	}

	@Override
	public void setAddCount(int addCount) {
		dynamicObject.set("count", addCount);
	}

	@Override
	public int getSendTimes() {
		// No setter exists here, so the count is changed elsewhere.
		return dynamicObject.getInt("sendtimes");
	}
}
