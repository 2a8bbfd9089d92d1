package kd.bos.dlock;

/** Stand-in for the information on a held distributed lock. */
public class DLockInfo {
	private final String key;
	private final String description;

	public DLockInfo(String key, String description) {
		this.key = key;
		this.description = description;
	}

	public String getKey() {
		return key;
	}

	public String getDescription() {
		return description;
	}
}
