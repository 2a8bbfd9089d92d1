package kd.bos.workflow.devops.enums;

/**
 * Error codes of the MQ and schedule check. The values are the codes that SendAlarmMessageCmd
 * turns into alarm text.
 */
public class DevopsErrorCode {

	public static final String MQPRODUCEERROR = "bos.wf.mq.senderror";
	public static final String SCHEDULEERROR = "bos.wf.schedule.serverdown";
	public static final String MQDOWN = "bos.wf.mq.serverdown";
	public static final String MQSLOW = "bos.wf.mq.mqslow";
	public static final String MQBLOCK = "bos.wf.mq.block";
	public static final String MQUNKNOWERROR = "bos.wf.mq.unknowerror";

	private DevopsErrorCode() {
	}
}
