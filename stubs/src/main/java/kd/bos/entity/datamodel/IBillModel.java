package kd.bos.entity.datamodel;

/** Stand-in for the platform's data model of a bill: its record's primary key. */
public interface IBillModel extends IDataModel {

	Object getPKValue();
}
