package kd.bos.dataentity.metadata;

/** Stand-in for the platform's property of a data entity: its name (the field key). */
public interface IDataEntityProperty {

	String getName();
}
