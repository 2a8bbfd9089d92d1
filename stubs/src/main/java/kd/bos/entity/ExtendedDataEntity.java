package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in for the platform's wrapper of a record under validation. */
public class ExtendedDataEntity {
	private final DynamicObject dataEntity;

	public ExtendedDataEntity(DynamicObject dataEntity) {
		this.dataEntity = dataEntity;
	}

	public DynamicObject getDataEntity() {
		return dataEntity;
	}
}
