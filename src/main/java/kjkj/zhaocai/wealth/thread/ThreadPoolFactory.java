/*
 * Builds thread pools whose waiting tasks sit in a PriorityBlockingQueue, creating a new executor
 * on every call, sized by the workload type passed in. getInstance refreshes the shared static
 * processor count and then returns the single holder instance, so CPU pools are sized from the
 * device's real core count. A null type falls back to HIGH_IO and a null tag to "default".
 */
package kjkj.zhaocai.wealth.thread;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kjkj.zhaocai.wealth.network.Reflection;

/**
 * 静态对象
 * 创建带有优先级的线程池
 */
public class ThreadPoolFactory {
	/**
	 * Nested holder class, so the single instance is created on the first getInstance call, when
	 * the JVM initializes this class.
	 */
	private static class ThreadPoolFactoryHolder {
		private static final ThreadPoolFactory instance = new ThreadPoolFactory();
	}
	public static ThreadPoolFactory getInstance() {
		cpuNum = Runtime.getRuntime().availableProcessors();
		return ThreadPoolFactoryHolder.instance;
	}
	
	/**
	 * Stays 2 until getInstance overwrites it with the runtime's processor count.
	 */
	private static int cpuNum = 2;
	
	/**
	 * Public and mutable; it is read only when a LOW_IO pool is built, so a change affects later
	 * pools only.
	 */
	public static int LOW_IO_CORE_NUM = 10;
	
	public ExtendedThreadPoolExecutor createThreadPollInstance(AsyncUtils.Business type,
			String tag) {

		ExtendedThreadPoolExecutor mThreadPool = null;

		if (type == null) {
			type = AsyncUtils.Business.HIGH_IO;
		}

		if (tag == null) {
			tag = "default";
		}

		switch (type) {
		case CPU:
			// Core and max are equal, so the pool has a fixed size; for example, 4 processors give
			// 5 threads.
			mThreadPool = new ExtendedThreadPoolExecutor(cpuNum + 1, cpuNum + 1,
					0L, TimeUnit.MILLISECONDS,
					new PriorityBlockingQueue<Runnable>(), type, tag);
			break;
		case HIGH_IO:
			mThreadPool = new ExtendedThreadPoolExecutor(5, 5, 0L,
					TimeUnit.MILLISECONDS,
					new PriorityBlockingQueue<Runnable>(), type, tag);
			break;
		case LOW_IO:
			mThreadPool = new ExtendedThreadPoolExecutor(LOW_IO_CORE_NUM, 150, 60L,
					TimeUnit.SECONDS,
					new PriorityBlockingQueue<Runnable>(10), type, tag);
			mThreadPool.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
			// allowCoreThreadTimeOut is invoked through the Reflection helper, so that with the
			// 60-second keep-alive even core threads may exit when idle. If the call fails, the
			// error is only printed and core threads stay alive.
			Reflection reflection = new Reflection();
			try {
				reflection.invokeMethod(mThreadPool, "allowCoreThreadTimeOut", 
						new Class<?>[] { boolean.class }, 
						new Object[] {true});
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Any other Business value gets the same fixed five-thread pool as HIGH_IO.
		default:
			mThreadPool = new ExtendedThreadPoolExecutor(5, 5, 0L,
					TimeUnit.MILLISECONDS,
					new PriorityBlockingQueue<Runnable>(), type, tag);
		}

		return mThreadPool;
	}
}
