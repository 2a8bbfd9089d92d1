package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/** Stand-in for the platform's distributed lock: a lock per key in this process. */
public class DLock implements AutoCloseable {
	private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();
	private static final Map<String, DLockInfo> HELD = new ConcurrentHashMap<>();
	private final String key;
	private boolean locked;

	private DLock(String key) {
		this.key = key;
	}

	public static DLock create(String key, String description) {
		return new DLock(key);
	}

	public DLock fastMode() {
		return this;
	}

	/** The lock's information while some DLock holds it, else null. */
	public static DLockInfo getLockInfo(String key) {
		return HELD.get(key);
	}

	public boolean tryLock(long waitMillis) {
		try {
			locked = LOCKS.computeIfAbsent(key, k -> new ReentrantLock()).tryLock(waitMillis, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			locked = false;
		}
		if (locked) {
			HELD.put(key, new DLockInfo());
		}
		return locked;
	}

	public void unlock() {
		if (locked) {
			HELD.remove(key);
			LOCKS.get(key).unlock();
			locked = false;
		}
	}

	@Override
	public void close() {
		unlock();
	}
}
