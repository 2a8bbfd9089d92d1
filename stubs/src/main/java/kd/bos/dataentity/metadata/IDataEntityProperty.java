package kd.bos.dataentity.metadata;

/** Stand-in for the platform's property of a data entity: its name (the field key), its column (alias) and value type. */
public interface IDataEntityProperty {

	String getName();

	default String getAlias() {
		return null;
	}

	default Class<?> getPropertyType() {
		return null;
	}
}
