package kd.bos.workflow.engine.impl.persistence.entity.runtime;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;
import kd.bos.workflow.engine.impl.util.ProcessDefinitionUtil;

/**
 * Stand-in for the engine's execution, a record of entity wf_execution; its local variables are held in
 * memory, its process instance's in t_wf_variable.
 */
public class ExecutionEntityImpl extends AbstractEntity implements ExecutionEntity {
	public static final String ENTITY = "wf_execution";
	private final Map<String, Object> variables = new HashMap<>();

	/** An execution of the record's values; a map under "variables" gives its variables. */
	@SuppressWarnings("unchecked")
	public ExecutionEntityImpl(DynamicObject dynamicObject) {
		super(dynamicObject);
		if (dynamicObject.get("variables") instanceof Map) {
			variables.putAll((Map<String, Object>) dynamicObject.get("variables"));
		}
	}

	@Override
	public Long getProcessInstanceId() {
		return toLong(dynamicObject.get("processinstanceid"));
	}

	@Override
	public Long getProcessDefinitionId() {
		return toLong(dynamicObject.get("processdefinitionid"));
	}

	@Override
	public String getBillNo() {
		return dynamicObject.getString("billno");
	}

	@Override
	public String getBusinessKey() {
		return dynamicObject.getString("businesskey");
	}

	@Override
	public String getEntityNumber() {
		return dynamicObject.getString("entitynumber");
	}

	@Override
	public String getProcessType() {
		return dynamicObject.getString("processtype");
	}

	@Override
	public String getSuspensionState() {
		return dynamicObject.getString("suspensionstate");
	}

	@Override
	public String getActivityId() {
		return dynamicObject.getString("activityid");
	}

	@Override
	public ExecutionEntity getSuperExecution() {
		return Context.getCommandContext().getExecutionEntityManager().findById(toLong(dynamicObject.get("superexecutionid")));
	}

	@Override
	public FlowElement getCurrentFlowElement() {
		BpmnModel model = ProcessDefinitionUtil.getBpmnModel(getProcessDefinitionId(), getProcessInstanceId());
		return model == null ? null : model.getFlowElement(getActivityId());
	}

	/** A local variable, else the process instance's (kept in t_wf_variable as JSON). */
	@Override
	public Object getVariable(String name) {
		if (variables.containsKey(name)) {
			return variables.get(name);
		}
		List<Map<String, Object>> rows = DB.query("select fvalue from t_wf_variable where fprocinstid = ? and fname = ?",
				getProcessInstanceId(), name);
		return rows.isEmpty() ? null : JSON.parse((String) rows.get(0).get("fvalue"));
	}

	@Override
	public void setVariable(String name, Object value) {
		DB.update("merge into t_wf_variable key (fprocinstid, fname) values (?, ?, ?)", getProcessInstanceId(), name,
				JSON.toJSONString(value));
	}

	@Override
	public Object getVariableLocal(String name) {
		return variables.get(name);
	}

	@Override
	public void setVariableLocal(String name, Object value) {
		variables.put(name, value);
	}
}
