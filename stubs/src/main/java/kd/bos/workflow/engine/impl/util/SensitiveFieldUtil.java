package kd.bos.workflow.engine.impl.util;

/** Stand-in for the engine's sensitive-field helper. */
public class SensitiveFieldUtil {

	public static String buildSensitiveFieldKey(String businessKey, String taskDefinitionKey) {
		return "sensitiveField_" + businessKey + "_" + taskDefinitionKey;
	}
}
