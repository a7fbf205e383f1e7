package kjkj.zhaocai.wealth.thread;

/**
 * 线程框架的常量：任务所在线程池的种类和任务的优先级。
 */
public class AsyncUtils {

	/**
	 * 线程池种类：CPU 密集、频繁 IO（固定 5 个线程）、少量 IO（可伸缩，网络请求用它）。
	 */
	public enum Business {
		CPU, HIGH_IO, LOW_IO
	}

	/**
	 * 任务优先级，映射到优先队列里的 1（最先）、5、10（最后）。
	 */
	public enum Priority {
		MAX_PRIORITY, NORM_PRIORITY, MIN_PRIORITY
	}
}
