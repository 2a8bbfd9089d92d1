package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the platform's form show parameter: the form id and the custom parameters. */
public class FormShowParameter {
	private final Map<String, Object> customParams = new LinkedHashMap<>();
	private String formId;

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public Object getCustomParam(String key) {
		return customParams.get(key);
	}

	public Map<String, Object> getCustomParams() {
		return customParams;
	}

	public void setCustomParam(String key, Object value) {
		customParams.put(key, value);
	}
}
