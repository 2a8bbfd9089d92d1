package kd.bos.dataentity.entity;

/** Stand-in for the platform's multilingual value as a data model holds it. */
public class OrmLocaleValue extends LocaleString {
	public OrmLocaleValue(LocaleString value) {
		putAll(value);
	}

	public String getDefaultItem() {
		return getLocaleValue();
	}
}
