package kd.bos.cache;

/** Stand-in for the platform's availability policy of a distributed cache; the in-memory cache has none. */
public class DistributeCacheHAPolicy {
}
