/*
 * Maps one repair run of wf_recoversyserrorjoblog onto DynamicObject fields. Every method is a
 * setter, since the run is only written. The details are stored twice: capped in recoverdetails
 * and whole in recoverdetails_tag.
 */
package kd.bos.workflow.devops.entity;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

/**
 * Repair run row of wf_recoversyserrorjoblog, held in a DynamicObject. recoverdetails keeps the
 * first 255 characters of the details, recoverdetails_tag all of them.
 */
public class RecoverSysErrorEntityImpl extends AbstractEntity implements RecoverSysErrorEntity {

	public RecoverSysErrorEntityImpl() {
	}

	public RecoverSysErrorEntityImpl(DynamicObject obj) {
		super(obj);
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
	public void setErrorType(String errorType) {
		dynamicObject.set("errortype", errorType);
	}

	@Override
	public void setFixTotal(int fixTotal) {
		dynamicObject.set("fixtotal", fixTotal);
	}

	@Override
	public void setDuration(long duration) {
		// Milliseconds. RecoverSysErrorProcessInstanceCmd passes the end time minus the start
		// time.
		dynamicObject.set("duration", duration);
	}

	@Override
	public void setRecoverDetails(String recoverDetails) {
		// Both fields are set together. The capped one fits the column, while the tag keeps every
		// comma-separated instance id, e.g. a long list beyond 255 characters.
		dynamicObject.set("recoverdetails", WfUtils.substring(recoverDetails, 255, null));
		dynamicObject.set("recoverdetails_tag", recoverDetails);
	}
}
