package kd.bos.bec.model;

import com.alibaba.fastjson.annotation.JSONType;

/** Stand-in for an entity event: the entity and the business keys of its bills. */
@JSONType(typeName = "entity")
public class EntityEvent extends KDBizEvent {
	private String entityNumber;
	private java.util.List<String> businesskeys;

	public String getEntityNumber() {
		return entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	public java.util.List<String> getBusinesskeys() {
		return businesskeys;
	}

	public void setBusinesskeys(java.util.List<String> businesskeys) {
		this.businesskeys = businesskeys;
	}

}
