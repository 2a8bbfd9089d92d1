package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

/** Stand-in for the platform's item of a combo field: its caption and value. */
public class ComboItem {
	private final LocaleString caption;
	private final String value;

	public ComboItem(LocaleString caption, String value) {
		this.caption = caption;
		this.value = value;
	}

	public LocaleString getCaption() {
		return caption;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value + "=" + caption;
	}
}
