package kd.bos.dataentity.metadata.dynamicobject;

/** Stand-in for the platform's data entity type: here only its name, the entity number. */
public class DynamicObjectType {
	private final String name;

	public DynamicObjectType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
