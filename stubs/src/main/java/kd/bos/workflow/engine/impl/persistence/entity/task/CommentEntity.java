package kd.bos.workflow.engine.impl.persistence.entity.task;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;

/** Stand-in for the engine's approval comment. */
public interface CommentEntity extends Entity {

	/** "comment" for an approval comment. */
	String getType();

	/** The decision: "approve", "reject", ... */
	String getDecisionType();

	/** Where the approver decided: web, mobile, background, api, mobile_dd, ... */
	String getTerminalWay();

	String getEntityNumber();

	ILocaleString getEntityName();

	String getBusinessKey();

	String getBillNo();
}
