package kd.bos.form;

/** Stand-in for the platform's open style of a form: how it is shown and in which tab container. */
public class OpenStyle {
	private ShowType showType;
	private String targetKey;

	public ShowType getShowType() {
		return showType;
	}

	public void setShowType(ShowType showType) {
		this.showType = showType;
	}

	public String getTargetKey() {
		return targetKey;
	}

	public void setTargetKey(String targetKey) {
		this.targetKey = targetKey;
	}
}
