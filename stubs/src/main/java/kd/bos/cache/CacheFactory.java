package kd.bos.cache;

/** Stand-in for the platform's cache factory: the distributed caches of the run, in memory. */
public class CacheFactory {
	private static final CacheFactory COMMON = new CacheFactory();

	public static CacheFactory getCommonCacheFactory() {
		return COMMON;
	}

	public DistributeSessionlessCache getDistributeSessionlessCache(String region, DistributeCacheHAPolicy policy) {
		return DistributeSessionlessCache.region(region);
	}
}
