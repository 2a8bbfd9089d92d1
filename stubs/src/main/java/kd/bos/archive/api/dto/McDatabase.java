package kd.bos.archive.api.dto;

/** Stand-in for the archive platform's physical database: its name and key. */
public class McDatabase {
	private final String name;
	private final String databaseKey;

	public McDatabase(String name, String databaseKey) {
		this.name = name;
		this.databaseKey = databaseKey;
	}

	public String getName() {
		return name;
	}

	public String getDatabaseKey() {
		return databaseKey;
	}
}
