/*
 * Keeps a property's name, column alias and value type as given.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/** Stand-in for the platform's property of a dynamic entity. */
public class DynamicProperty implements IDataEntityProperty {
	private final String name;
	private final String alias;
	private final Class<?> propertyType;

	public DynamicProperty(String name, String alias, Class<?> propertyType) {
		this.name = name;
		this.alias = alias;
		this.propertyType = propertyType;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getAlias() {
		return alias;
	}

	@Override
	public Class<?> getPropertyType() {
		return propertyType;
	}
}
