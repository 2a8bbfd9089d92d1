package kd.bos.cache;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the platform's distributed cache: one region's sets of texts by key, in memory for the
 * run (timeouts are not kept). Each change prints the set as it is after it.
 */
public class DistributeSessionlessCache {
	private static final Map<String, DistributeSessionlessCache> REGIONS = new HashMap<>();
	private final Map<String, Set<String>> sets = new HashMap<>();
	private final String region;

	private DistributeSessionlessCache(String region) {
		this.region = region;
	}

	static synchronized DistributeSessionlessCache region(String region) {
		return REGIONS.computeIfAbsent(region, DistributeSessionlessCache::new);
	}

	public void addToSet(String key, String[] values) {
		getSetValues(key).addAll(Arrays.asList(values));
		print(key);
	}

	public void addToSet(String key, String[] values, int timeout) {
		addToSet(key, values);
	}

	public void removeSetValues(String key, String[] values) {
		getSetValues(key).removeAll(Arrays.asList(values));
		print(key);
	}

	/** The set kept under the key in the region (empty when nothing was added). */
	public static Set<String> getSetValues(String region, String key) {
		return region(region).getSetValues(key);
	}

	private Set<String> getSetValues(String key) {
		return sets.computeIfAbsent(key, k -> new TreeSet<>());
	}

	private void print(String key) {
		System.out.println("cache " + region + " " + key + " = " + getSetValues(key));
	}
}
