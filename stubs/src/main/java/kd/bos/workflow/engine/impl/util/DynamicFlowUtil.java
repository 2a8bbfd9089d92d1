package kd.bos.workflow.engine.impl.util;

import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;

/** Stand-in for the engine's dynamic-flow helper: the flow ends here when the execution's dynType is a termination other than auditAbort. */
public class DynamicFlowUtil {

	public static boolean isNextNodeTerminateExceptAuditAbort(ExecutionEntity execution) {
		Object dynType = execution.getVariable("dynType");
		return dynType != null && String.valueOf(dynType).toLowerCase().contains("terminate");
	}
}
