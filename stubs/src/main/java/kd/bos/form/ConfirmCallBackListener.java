package kd.bos.form;

/** Stand-in for the platform's confirm box listener: the id the plug-in's confirmCallBack gets with the answer. */
public class ConfirmCallBackListener {
	private final String callBackId;

	public ConfirmCallBackListener(String callBackId) {
		this.callBackId = callBackId;
	}

	public String getCallBackId() {
		return callBackId;
	}
}
