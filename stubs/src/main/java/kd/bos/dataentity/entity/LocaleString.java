package kd.bos.dataentity.entity;

import java.util.HashMap;

/** Stand-in for the platform's multilingual text: the text per language; zh_CN is the default language. */
public class LocaleString extends HashMap<String, String> implements ILocaleString {
	private static final long serialVersionUID = 1L;
	public static final String DEFAULT = "zh_CN";

	public LocaleString() {
	}

	public LocaleString(String value) {
		setLocaleValue(value);
	}

	@Override
	public String getLocaleValue() {
		return get(DEFAULT);
	}

	@Override
	public void setItem(String lang, String text) {
		put(lang, text);
	}

	public void setLocaleValue(String value) {
		put(DEFAULT, value);
	}

	@Override
	public String toString() {
		return getLocaleValue();
	}
}
