package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

/** Stand-in for the platform's item of a combo field: its caption and value. */
public class ComboItem {
	private LocaleString caption;
	private String value;

	public ComboItem() {
	}

	public ComboItem(LocaleString caption, String value) {
		this.caption = caption;
		this.value = value;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value + "=" + caption;
	}
}
