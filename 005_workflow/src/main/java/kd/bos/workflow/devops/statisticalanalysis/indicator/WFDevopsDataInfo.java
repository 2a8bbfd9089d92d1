package kd.bos.workflow.devops.statisticalanalysis.indicator;

import java.io.Serializable;

/**
 * The body of a message on the devops task queue: its type and its data (for "dataCapture" the
 * comma-separated indicator ids).
 */
public class WFDevopsDataInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String type;
	private Object data;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "WFDevopsDataInfo{type=" + type + ", data=" + data + "}";
	}
}
