package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the platform's multilingual text: the text per language; zh_CN is the default language. */
public class LocaleString extends HashMap<String, String> implements ILocaleString {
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

	/** The texts of a map (language to text). */
	public static LocaleString fromMap(Map<String, Object> map) {
		LocaleString text = new LocaleString();
		map.forEach((lang, value) -> text.put(lang, value == null ? null : value.toString()));
		return text;
	}

	public void setLocaleValue(String value) {
		put(DEFAULT, value);
	}

	@Override
	public String toString() {
		return getLocaleValue();
	}
}
