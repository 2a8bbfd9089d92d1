package kd.bos.metadata.entity;

import kd.bos.metadata.AbstractMetadata;

/** Stand-in for an entity's metadata: its key (the entity number) and model type (e.g. BillFormModel). */
public class EntityMetadata extends AbstractMetadata {
	private String key;
	private String modelType;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}
}
