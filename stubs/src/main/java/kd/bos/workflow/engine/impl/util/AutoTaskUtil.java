package kd.bos.workflow.engine.impl.util;

import kd.bos.workflow.engine.delegate.DelegateExecution;

/** Stand-in for the engine's automatic-task helper: the bill operation it runs is printed. */
public class AutoTaskUtil {

	public static void executeItemExternalInterface(String operation, String entityId, DelegateExecution execution,
			boolean fromAutoTask) {
		System.out.println("operation " + operation + " runs on " + entityId + " " + execution.getVariable("businessKey"));
	}
}
