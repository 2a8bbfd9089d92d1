/*
 * Maps one wf_schedulemqmanage test job onto DynamicObject fields. The error text is written
 * twice: a capped copy goes to errorinfo through setErrorInfo, and the full text goes to
 * errorinfo_tag. Only the tag can be read back. The parent id is read as a boxed Long, so an empty
 * value stays null.
 */
package kd.bos.workflow.devops.entity;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

/**
 * Test job row of wf_schedulemqmanage, held in a DynamicObject. errorinfo keeps the first 255
 * characters of the error, errorinfo_tag all of it.
 */
public class MsgJobToMqEntityImpl extends AbstractEntity implements MsgJobToMqEntity {

	public MsgJobToMqEntityImpl() {
	}

	public MsgJobToMqEntityImpl(DynamicObject obj) {
		super(obj);
	}

	@Override
	public String getAppId() {
		return dynamicObject.getString("appid");
	}

	@Override
	public void setAppId(String appId) {
		dynamicObject.set("appid", appId);
	}

	@Override
	public String getState() {
		return dynamicObject.getString("state");
	}

	@Override
	public void setState(String state) {
		dynamicObject.set("state", state);
	}

	@Override
	public String getErrorCode() {
		return dynamicObject.getString("errorcode");
	}

	@Override
	public void setErrorCode(String errorCode) {
		dynamicObject.set("errorcode", errorCode);
	}

	@Override
	public void setErrorInfo(String errorInfo) {
		// Null is passed as the third substring argument.
		dynamicObject.set("errorinfo", WfUtils.substring(errorInfo, 255, null));
	}

	@Override
	public String getErrorInfoTag() {
		return dynamicObject.getString("errorinfo_tag");
	}

	@Override
	public void setErrorInfoTag(String errorInfoTag) {
		// No length cap, so the full exception survives here.
		dynamicObject.set("errorinfo_tag", errorInfoTag);
	}

	@Override
	public String getErrorType() {
		// TestingMqAndScheduleStateCmd skips jobs whose value is not empty, so setting it marks a
		// job as classified.
		return dynamicObject.getString("errortype");
	}

	@Override
	public void setErrorType(String errorType) {
		dynamicObject.set("errortype", errorType);
	}

	@Override
	public Date getStartDate() {
		return dynamicObject.getDate("startdate");
	}

	@Override
	public void setStartDate(Date startDate) {
		dynamicObject.set("startdate", startDate);
	}

	@Override
	public void setEndDate(Date endDate) {
		dynamicObject.set("enddate", endDate);
	}

	@Override
	public Long getParentId() {
		// A cast instead of getLong, so an absent parent id is returned as null rather than 0.
		return (Long) dynamicObject.get("parentid");
	}

	@Override
	public void setParentId(Long parentId) {
		dynamicObject.set("parentid", parentId);
	}
}
