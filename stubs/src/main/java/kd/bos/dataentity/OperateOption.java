package kd.bos.dataentity;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the platform's operation options: the variables an operation carries from plug-in to plug-in. */
public class OperateOption {
	private final Map<String, String> variables = new LinkedHashMap<>();

	public Map<String, String> getVariables() {
		return variables;
	}

	/** The variable's value, or the default when it is not set. */
	public String getVariableValue(String name, String defaultValue) {
		return variables.getOrDefault(name, defaultValue);
	}

	public void setVariableValue(String name, String value) {
		variables.put(name, value);
	}
}
