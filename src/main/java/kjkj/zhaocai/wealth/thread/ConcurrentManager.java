/*
 * Process-wide registry that keeps one executor per pool type and tag, keyed "TYPE#tag". A pool is
 * created through ThreadPoolFactory on first use or after it has been shut down. execute resolves
 * the pool and hands it to the task.
 */
package kjkj.zhaocai.wealth.thread;

import java.util.HashMap;
import java.util.Map;

/**
 * 线程框架的入口：按（线程池种类，标签）保留一个线程池，把任务放进去执行。
 * 同一界面（标签）发起的任务共用一个线程池。
 */
public class ConcurrentManager {

	/**
	 * Holder idiom: the instance is built when getInsance first touches this class, and class
	 * initialization makes that thread-safe.
	 */
	private static class ConcurrentManagerHolder {
		private static final ConcurrentManager instance = new ConcurrentManager();
	}

	public static ConcurrentManager getInsance() {
		return ConcurrentManagerHolder.instance;
	}

	private final Map<String, ExtendedThreadPoolExecutor> mPools = new HashMap<String, ExtendedThreadPoolExecutor>();

	private ConcurrentManager() {
	}

	/**
	 * type 为 null 时用 HIGH_IO，tag 为 null 时用 "default"（与 ThreadPoolFactory 相同）。
	 */
	public synchronized ExtendedThreadPoolExecutor getThreadPool(AsyncUtils.Business type,
			String tag) {
		if (type == null) {
			type = AsyncUtils.Business.HIGH_IO;
		}
		if (tag == null) {
			tag = "default";
		}
		// Example: LOW_IO with tag "home" gives the key "LOW_IO#home"; two null arguments give
		// "HIGH_IO#default".
		String key = type.name() + "#" + tag;
		ExtendedThreadPoolExecutor pool = mPools.get(key);
		// A pool found shut down is replaced by a fresh one under the same key instead of being
		// returned.
		if (pool == null || pool.isShutdown()) {
			pool = ThreadPoolFactory.getInstance().createThreadPollInstance(type, tag);
			mPools.put(key, pool);
		}
		return pool;
	}

	public <Params, Progress, Result> ExtendedAsyncTask<Params, Progress, Result> execute(
			ExtendedAsyncTask<Params, Progress, Result> task, AsyncUtils.Business type,
			String tag) {
		// Only the lookup is synchronized; starting the task happens outside the lock.
		return task.execute(getThreadPool(type, tag));
	}
}
