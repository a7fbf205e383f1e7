/*
 * A ThreadPoolExecutor that names its threads by pool type and tag, runs a pause check before each
 * task, and adds delayed and repeating submission through one shared HandlerThread. It also keeps
 * timing statistics that ExtendedAsyncTask feeds through configAfterRunnable and printState.
 * schedule and scheduleAtFixedRate do not run work themselves: after the delay, a handler on
 * scheduleHandlerThread calls execute, and the command then waits in the work queue like any other
 * task. Pausing and resuming act only through cont, which is consulted in beforeExecute and in the
 * repeating handler.
 */
package kjkj.zhaocai.wealth.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ExtendedThreadPoolExecutor extends ThreadPoolExecutor {

	private static final String LOG_TAG = "ThreadAsyncTask";

	private AsyncUtils.Business mThreadPoolType = AsyncUtils.Business.HIGH_IO;
	private String mTag = "async_card";

	private PauseAndResumeLock cont = new PauseAndResumeLock();

	private AsyncTaskDataRecord mPoolRecord = new AsyncTaskDataRecord();

	public ExtendedThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);

		// Threads from this constructor are named from the default tag, for example " user-define#
		// async_cardother1", with the counter starting at 1.
		mThreadGroup = new ThreadGroup("Group # other");
		mThreadFactory = new ThreadFactory() {
			private final AtomicInteger mCount = new AtomicInteger(1);

			public Thread newThread(Runnable r) {
				return new Thread(mThreadGroup, r, " user-define# " + mTag
						+ "other" + mCount.getAndIncrement());
			}
		};
		setThreadFactory(mThreadFactory);
	}

	public ExtendedThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, AsyncUtils.Business mThreadPoolType,
			String mTag) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
		this.mThreadPoolType = mThreadPoolType;
		this.mTag = mTag;

		// Thread names join type, tag and a counter from 1; for example, type HIGH_IO with tag
		// "img" gives "HIGH_IO # img#1".
		mThreadGroup = new ThreadGroup("Group # " + mThreadPoolType.name());
		mThreadFactory = new ThreadFactory() {
			private final AtomicInteger mCount = new AtomicInteger(1);

			public Thread newThread(Runnable r) {
				return new Thread(mThreadGroup, r, mThreadPoolType.name()
						+ " # " + mTag + "#" + mCount.getAndIncrement());
			}
		};
		setThreadFactory(mThreadFactory);
	}

	private final ThreadGroup mThreadGroup;
	private final ThreadFactory mThreadFactory;

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		// Every task passes cont.checkIn() on its worker thread before running. An interrupt there
		// is printed and set again, and the task still runs.
		try {
			cont.checkIn();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
		super.beforeExecute(t, r);
	}

	/**
	 * resumeExecutorService and pauseExecutorService only change cont; tasks see the change
	 * through beforeExecute and the repeating handler.
	 */
	public void resumeExecutorService() {
		cont.resume();
	}

	public void pauseExecutorService() {
		cont.pause();
	}

	/**
	 * Static, so every pool's scheduled messages share this one thread.
	 */
	public static final HandlerThread scheduleHandlerThread = new HandlerThread(
			"asyntask schedule handler");

	public void schedule(final Runnable command, long delay, final TimeUnit unit) {
		// Started lazily under its own monitor so concurrent first callers start it only once;
		// starting a Thread twice throws IllegalThreadStateException.
		synchronized (scheduleHandlerThread) {
			if (scheduleHandlerThread.getState() == Thread.State.NEW) {
				scheduleHandlerThread.start();
			}
		}
		// getLooper waits until the started thread has a looper. Each call makes a new handler and
		// sends one message, for example 2 SECONDS becomes 2000 ms, after which the command only
		// enters the pool's queue.
		Handler mHandler = new Handler(scheduleHandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				execute(command);
				super.handleMessage(msg);
			}
		};
		mHandler.sendEmptyMessageDelayed(0, unit.toMillis(delay));
	}

	public void scheduleAtFixedRate(final Runnable command, long initialDelay,
			final long period, final TimeUnit unit) {
		synchronized (scheduleHandlerThread) {
			if (scheduleHandlerThread.getState() == Thread.State.NEW) {
				scheduleHandlerThread.start();
			}
		}
		// The handler re-posts itself after each submission, so the gap is measured from when the
		// handler finishes. For example, initialDelay 0 and period 500 ms submit at about 0, 500
		// and 1000 ms, plus handler time.
		Handler mHandler = new Handler(scheduleHandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				//非阻塞执行
				execute(command);
				super.handleMessage(msg);

				//在此确认暂停状态，处于暂停状态健空等，否则消息机制自发性继续
				while (cont.isPaused()) {

				}
				sendEmptyMessageDelayed(0, unit.toMillis(period));
			}
		};
		mHandler.sendEmptyMessageDelayed(0, unit.toMillis(initialDelay));
	}

	public AsyncUtils.Business getmThreadPoolType() {
		return mThreadPoolType;
	}

	public String getmTag() {
		return mTag;
	}

	/**
	 * Swaps in a new record, which drops all statistics gathered so far.
	 */
	public synchronized void initThreadPoolData() {
		mPoolRecord = new AsyncTaskDataRecord();
	}

	/**
	 * Example: startTime 1000 and now 1250 give a task time of 250 ms. That becomes the new max if
	 * the previous max was 200, and is added to the running total.
	 */
	public synchronized void configAfterRunnable(long startTime) {

		if (startTime < mPoolRecord.getThreadPoolStartTime()) {
			mPoolRecord.setThreadPoolStartTime(startTime);
		}

		long mTaskExecuteTime = System.currentTimeMillis() - startTime;
		mPoolRecord.setTaskExecuteTime(mTaskExecuteTime);

		if (mTaskExecuteTime > mPoolRecord.getMaxExecuteTime()) {
			mPoolRecord.setMaxExecuteTime(mTaskExecuteTime);
		}

		if (mTaskExecuteTime < mPoolRecord.getMinExecuteTime()) {
			mPoolRecord.setMinExecuteTime(mTaskExecuteTime);
		}

		mPoolRecord.setTotalResumeTime(System.currentTimeMillis()
				- mPoolRecord.getThreadPoolStartTime());
		mPoolRecord.setTotalExecuteTime(mPoolRecord.getTotalExecuteTime()
				+ mTaskExecuteTime);
	}

	/**
	 * The averages divide by completed + 1, which keeps the divisor nonzero; for example, 900 ms
	 * total with 2 completed tasks prints 300 ms.
	 */
	protected synchronized void printState() {

		Log.e(LOG_TAG, "------------------" + mThreadPoolType.name() + "#"
				+ mTag + "------------------begin" + this.toString());
		Log.e(LOG_TAG, mThreadPoolType.name() + "-->Total task:"
				+ (getCompletedTaskCount() + getActiveCount()));
		Log.e(LOG_TAG, mThreadPoolType.name() + "-->Task completed:"
				+ getCompletedTaskCount());
		Log.e(LOG_TAG, mThreadPoolType.name() + "-->Thread number now:"
				+ getActiveCount());
		Log.e(LOG_TAG, mThreadPoolType.name() + "-->Max threads in pool:"
				+ getLargestPoolSize());
		Log.e(LOG_TAG, "-->Execute time of this task:"
				+ mPoolRecord.getTaskExecuteTime() + "ms");
		Log.e(LOG_TAG, "-->Max Execute time of one task:"
				+ mPoolRecord.getMaxExecuteTime() + "ms");
		Log.e(LOG_TAG, "-->Min Execute time of one task:"
				+ mPoolRecord.getMinExecuteTime() + "ms");
		Log.e(LOG_TAG, "-->Ave Execute time of one task:"
				+ (mPoolRecord.getTotalExecuteTime() / (getCompletedTaskCount() + 1))
				+ "ms");
		Log.e(LOG_TAG, "-->Resume time of all tasks:"
				+ mPoolRecord.getTotalResumeTime() + "ms");
		Log.e(LOG_TAG, "-->Ave Resume time of one task:"
				+ (mPoolRecord.getTotalResumeTime() / (getCompletedTaskCount() + 1))
				+ "ms");
		Log.e(LOG_TAG, "------------------" + mThreadPoolType.name() + "#"
				+ mTag + "------------------end" + this.toString());
	}

}
