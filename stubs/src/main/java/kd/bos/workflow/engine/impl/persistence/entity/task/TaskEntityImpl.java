package kd.bos.workflow.engine.impl.persistence.entity.task;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;

/** Stand-in for the engine's task, a record of entity wf_task; transient variables are held in memory. */
public class TaskEntityImpl extends AbstractEntity implements TaskEntity {
	public static final String ENTITY = "wf_task";
	private final Map<String, Object> transientVariables = new HashMap<>();

	public TaskEntityImpl(DynamicObject dynamicObject) {
		super(dynamicObject);
	}

	@Override
	public String getCategory() {
		return dynamicObject.getString("category");
	}

	@Override
	public Long getProcessDefinitionId() {
		return toLong(dynamicObject.get("processdefinitionid"));
	}

	@Override
	public Long getProcessInstanceId() {
		return toLong(dynamicObject.get("processinstanceid"));
	}

	@Override
	public String getTaskDefinitionKey() {
		return dynamicObject.getString("taskdefinitionkey");
	}

	@Override
	public String getEntityNumber() {
		return dynamicObject.getString("entitynumber");
	}

	@Override
	public String getBusinessKey() {
		return dynamicObject.getString("businesskey");
	}

	@Override
	public String getBillNo() {
		return dynamicObject.getString("billno");
	}

	@Override
	public String getSuspensionState() {
		return dynamicObject.getString("suspensionstate");
	}

	@Override
	public void setTransientVariable(String name, Object value) {
		transientVariables.put(name, value);
	}

	@Override
	public void removeTransientVariable(String name) {
		transientVariables.remove(name);
	}
}
