/*
 * Mutable holder for one thread pool's timing figures in milliseconds; it computes nothing, and
 * callers read and write each figure through its getter and setter. Start time and minimum begin
 * at Long.MAX_VALUE so any real value compares smaller. Maximum and totals begin at 0.
 */
package kjkj.zhaocai.wealth.thread;

/**
 * 一个线程池的耗时统计（毫秒）。起始时间和最短耗时从 Long.MAX_VALUE 开始，
 * 所以第一个任务一定会写入它们。
 */
public class AsyncTaskDataRecord {

	/**
	 * Long.MAX_VALUE acts as "not started yet"; any real start time is smaller and replaces it.
	 */
	private long threadPoolStartTime = Long.MAX_VALUE;
	private long taskExecuteTime;
	/**
	 * Starts at 0, so any positive execution time is larger and replaces it.
	 */
	private long maxExecuteTime;
	private long minExecuteTime = Long.MAX_VALUE;
	private long totalExecuteTime;
	private long totalResumeTime;

	public long getThreadPoolStartTime() {
		return threadPoolStartTime;
	}

	public void setThreadPoolStartTime(long threadPoolStartTime) {
		this.threadPoolStartTime = threadPoolStartTime;
	}

	public long getTaskExecuteTime() {
		return taskExecuteTime;
	}

	public void setTaskExecuteTime(long taskExecuteTime) {
		this.taskExecuteTime = taskExecuteTime;
	}

	public long getMaxExecuteTime() {
		return maxExecuteTime;
	}

	public void setMaxExecuteTime(long maxExecuteTime) {
		this.maxExecuteTime = maxExecuteTime;
	}

	public long getMinExecuteTime() {
		return minExecuteTime;
	}

	public void setMinExecuteTime(long minExecuteTime) {
		this.minExecuteTime = minExecuteTime;
	}

	public long getTotalExecuteTime() {
		return totalExecuteTime;
	}

	public void setTotalExecuteTime(long totalExecuteTime) {
		this.totalExecuteTime = totalExecuteTime;
	}

	public long getTotalResumeTime() {
		return totalResumeTime;
	}

	public void setTotalResumeTime(long totalResumeTime) {
		this.totalResumeTime = totalResumeTime;
	}
}
