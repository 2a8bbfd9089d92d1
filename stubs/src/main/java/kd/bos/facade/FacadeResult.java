package kd.bos.facade;

/**
 * Stand-in for the platform's result of a facade: success, a code (6 stops what the platform was doing)
 * and the data handed back.
 */
public class FacadeResult {
	private boolean success;
	private int code;
	private Object returnData;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Object getReturnData() {
		return returnData;
	}

	public void setReturnData(Object returnData) {
		this.returnData = returnData;
	}
}
