package kd.bos.entity;

/** Stand-in for the platform's metadata of an entity: its name (the ORM reads the rest from the schema). */
public class MainEntityType {
	private final String name;

	public MainEntityType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
