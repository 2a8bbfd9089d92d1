package kd.bos.threads;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the platform's thread pools: a task runs on a pool thread (printed); the request context is the
 * one of the run, so it is carried as it is. await() waits for the tasks submitted so far.
 */
public class ThreadPools {
	private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "pool");
		thread.setDaemon(true);
		return thread;
	});
	private static final Map<Future<?>, String> TASKS = new ConcurrentHashMap<>();

	public static void executeOnceIncludeRequestContext(String name, Runnable task) {
		System.out.println("thread pool runs " + name);
		TASKS.put(POOL.submit(task), name);
	}

	/** Waits (at most a minute) until every task submitted so far has ended. */
	public static void await() {
		for (Future<?> task : TASKS.keySet()) {
			try {
				task.get(1, TimeUnit.MINUTES);
			} catch (Exception e) {
				throw new IllegalStateException("task " + TASKS.get(task) + " failed", e);
			} finally {
				TASKS.remove(task);
			}
		}
	}
}
