package kd.bos.dataentity.metadata.dynamicobject;

/** Stand-in for the platform's data entity type: its name, the entity number, and the entity's properties. */
public class DynamicObjectType {
	private final String name;

	public DynamicObjectType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection getProperties() {
		return kd.bos.entity.EntityMetadataCache.getDataEntityType(name).getProperties();
	}
}
