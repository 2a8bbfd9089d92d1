package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the platform's page cache, in memory. */
public class PageCache implements IPageCache {
	private final Map<String, String> values = new HashMap<>();

	@Override
	public String get(String key) {
		return values.get(key);
	}

	@Override
	public void put(String key, String value) {
		values.put(key, value);
	}

	@Override
	public void remove(String key) {
		values.remove(key);
	}
}
