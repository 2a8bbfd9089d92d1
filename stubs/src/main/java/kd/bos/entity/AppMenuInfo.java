package kd.bos.entity;

/** Stand-in for the platform's menu of an app: the parameters (JSON text) of the form the menu opens. */
public class AppMenuInfo {
	private final String params;

	public AppMenuInfo(String params) {
		this.params = params;
	}

	public String getParams() {
		return params;
	}
}
