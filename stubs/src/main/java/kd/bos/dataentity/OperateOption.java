package kd.bos.dataentity;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the platform's operation options: the variables an operation carries from plug-in to plug-in. */
public class OperateOption {
	private final Map<String, String> variables = new LinkedHashMap<>();

	public Map<String, String> getVariables() {
		return variables;
	}

	public void setVariableValue(String name, String value) {
		variables.put(name, value);
	}
}
