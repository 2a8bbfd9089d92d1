package kd.bos.workflow.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/**
 * Stand-in for the workflow engine's exception: whether the failure suspends the process instance and
 * whether it sends an alarm message.
 */
public class WFEngineException extends KDException {
	private static final long serialVersionUID = 1L;
	private boolean suspendProinstance;
	private boolean sendAlarmMsg;

	public WFEngineException(Throwable cause, ErrorCode errorCode, Object... args) {
		super(cause, errorCode, args);
	}

	public boolean needsSuspendProinstance() {
		return suspendProinstance;
	}

	public void setSuspendProinstance(boolean suspendProinstance) {
		this.suspendProinstance = suspendProinstance;
	}

	public boolean needsSendAlarmMsg() {
		return sendAlarmMsg;
	}

	public void setSendAlarmMsg(boolean sendAlarmMsg) {
		this.sendAlarmMsg = sendAlarmMsg;
	}
}
