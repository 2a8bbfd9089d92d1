package kd.bos.archive.api.dto;

/** Stand-in for the archive platform's archive database (zone): number, name, physical database key, route key. */
public class ArchiveDatabase {
	private final String number;
	private final String name;
	private final String database;
	private final String archiveRouteKey;

	public ArchiveDatabase(String number, String name, String database, String archiveRouteKey) {
		this.number = number;
		this.name = name;
		this.database = database;
		this.archiveRouteKey = archiveRouteKey;
	}

	public String getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	public String getDatabase() {
		return database;
	}

	public String getArchiveRouteKey() {
		return archiveRouteKey;
	}
}
