package kd.bos.dataentity.entity;

/** Stand-in for the platform's multilingual text, as an interface: the text per language. */
public interface ILocaleString extends java.util.Map<String, String> {
	String getLocaleValue();

	void setItem(String lang, String text);

	default void setLocaleValue_en(String text) {
		setItem("en_US", text);
	}

	default void setLocaleValue_zh_CN(String text) {
		setItem("zh_CN", text);
	}
}
