/*
 * Maps one wf_devopsrejectbills row, one bill's reject count, onto DynamicObject fields. A row is
 * either wrapped from a loaded object or built by the five-argument constructor. Only the bill
 * number and the reject count can be read, and only the count can be changed.
 */
package kd.bos.workflow.devops.entity;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

/**
 * Rejected bill row of wf_devopsrejectbills, held in a DynamicObject.
 */
public class DevopsRejectBillEntityImpl extends AbstractEntity implements DevopsRejectBillEntity {

	public DevopsRejectBillEntityImpl() {
	}

	public DevopsRejectBillEntityImpl(DynamicObject obj) {
		super(obj);
	}

	/**
	 * Builds a new row from its parts. The implicit super() runs first, and then the fields are
	 * written straight into dynamicObject.
	 */
	public DevopsRejectBillEntityImpl(String businessKey, String billno, String entityNumber, int rejectTimes,
			ILocaleString entityName) {
		dynamicObject.set("businesskey", businessKey);
		dynamicObject.set("billno", billno);
		dynamicObject.set("entitynumber", entityNumber);
		dynamicObject.set("rejecttimes", rejectTimes);
		dynamicObject.set("entityname", entityName);
		// Create and modify dates come from two separate new Date() calls, so they may differ by a
		// millisecond.
		setCreateDate(new Date());
		setModifyDate(new Date());
	}

	@Override
	public String getBillno() {
		return dynamicObject.getString("billno");
	}

	@Override
	public int getRejectTimes() {
		return dynamicObject.getInt("rejecttimes");
	}

	@Override
	public void setRejectTimes(int rejectTimes) {
		dynamicObject.set("rejecttimes", rejectTimes);
	}
}
