package kd.bos.metadata.exception;

/** Stand-in for the platform's error on a metadata item: the item, its property, a type, a level and the text. */
public class ErrorInfo {
	private String itemId;
	private String propertyName;
	private String type;
	private int level;
	private String error;

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	@Override
	public String toString() {
		return type + " " + itemId + "." + propertyName + " (level " + level + "): " + error;
	}
}
