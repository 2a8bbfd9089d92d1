package kd.bos.metadata.form;

/** Stand-in for the root element of a form's metadata: the form's key (its number). */
public class FormAp {
	private String key;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
