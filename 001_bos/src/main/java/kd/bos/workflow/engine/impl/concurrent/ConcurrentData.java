package kd.bos.workflow.engine.impl.concurrent;

/** One gathered piece of concurrent data, as its plug-in receives it. */
public class ConcurrentData {
	private Long id;
	private String data;
	private java.util.Map<String, Object> param;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public java.util.Map<String, Object> getParam() {
		return param;
	}

	public void setParam(java.util.Map<String, Object> param) {
		this.param = param;
	}

}
