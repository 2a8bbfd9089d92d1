package kd.bos.form;

/** Stand-in for the platform's page cache: texts kept per page while it is open. */
public interface IPageCache {

	String get(String key);

	void put(String key, String value);

	void remove(String key);
}
