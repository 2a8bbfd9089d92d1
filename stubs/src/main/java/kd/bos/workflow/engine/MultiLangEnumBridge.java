package kd.bos.workflow.engine;

import kd.bos.dataentity.entity.LocaleString;

/** Stand-in for the engine's multi-language enum text: there are no translations, so the text is its description. */
public class MultiLangEnumBridge {
	private final String description;

	public MultiLangEnumBridge(String description, String resourceID, String systemType) {
		this.description = description;
	}

	public LocaleString toLocaleString() {
		return new LocaleString(description);
	}
}
