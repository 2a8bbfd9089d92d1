package kd.bos.dataentity.entity;

/** Stand-in for the platform's multilingual text, as an interface: the text per language. */
public interface ILocaleString extends java.util.Map<String, String> {
	String getLocaleValue();

	void setItem(String lang, String text);
}
