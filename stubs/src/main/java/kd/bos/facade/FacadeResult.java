package kd.bos.facade;

/**
 * Stand-in for the platform's result of a facade: its code (6 stops what the platform was doing) is all
 * that the platform reads; success and the data handed back are not kept.
 */
public class FacadeResult {
	private int code;

	public void setSuccess(boolean success) {
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setReturnData(Object returnData) {
	}
}
