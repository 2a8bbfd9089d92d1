package kd.bos.dataentity.entity;

/** Stand-in for the platform's multilingual text, as an interface. */
public interface ILocaleString {
	String getLocaleValue();

	void setItem(String lang, String text);
}
