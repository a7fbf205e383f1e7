/*
 * Runs a background job on an ExtendedThreadPoolExecutor and delivers its callbacks on the main
 * thread. execute, schedule or scheduleAtFixedRate checks the status and calls onPreExecute on the
 * caller's thread. It then copies params and priority into mWorker and its wrapping mFuture and
 * hands mFuture to the pool. On a pool thread mWorker sets the thread priority and calls
 * doInBackground; when mFuture completes, done() posts a message to sHandler, which calls
 * onPostExecute or onCancelled on the main looper. publishProgress uses the same handler for
 * onProgressUpdate, and each instance can be started once.
 */
package kjkj.zhaocai.wealth.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class ExtendedAsyncTask<Params, Progress, Result> {

	private static final String LOG_TAG = "ExtendedAsyncTask";

	/**
	 * Message codes read by sHandler's switch: done() posts RESULT or CANCEL, publishProgress
	 * posts PROGRESS.
	 */
	private static final int MESSAGE_POST_RESULT = 0x1;
	private static final int MESSAGE_POST_PROGRESS = 0x2;
	private static final int MESSAGE_POST_CANCEL = 0x3;

	/**
	 * Volatile because it is written on the starting thread (RUNNING) and on the main thread
	 * (FINISHED in finish); only finish sets FINISHED, so a cancelled task stays RUNNING and
	 * cannot be started again.
	 */
	private volatile Status mStatus = Status.PENDING;

	private int getmPriority() {
		return mPriority;
	}

	/**
	 * Must be called before the task is started, since the start methods copy the value once. Null
	 * falls back to NORM, and the resulting 1, 5 or 10 serves both as the queue order key and as
	 * the value mWorker passes to Process.setThreadPriority.
	 */
	public void setmPriority(AsyncUtils.Priority mPriority) {
		AsyncUtils.Priority priority = mPriority == null ? AsyncUtils.Priority.NORM_PRIORITY
				: mPriority;
		// lower values are taken first from the priority queue
		switch (priority) {
		case NORM_PRIORITY:
			this.mPriority = 5;
			break;
		case MIN_PRIORITY:
			this.mPriority = 10;
			break;
		case MAX_PRIORITY:
			this.mPriority = 1;
			break;
		}
	}

	/**
	 * Thread.NORM_PRIORITY is 5, so an unset task gets the same value as NORM_PRIORITY.
	 */
	private int mPriority = Thread.NORM_PRIORITY;

	private Params[] getmParams() {
		return mParams;
	}

	public void setmParams(Params[] mParams) {
		this.mParams = mParams;
	}

	/**
	 * Read once when the task starts; if setmParams was never called, doInBackground receives
	 * null.
	 */
	Params[] mParams;

	public enum Status {

		PENDING, RUNNING, FINISHED,
	}

	ExtendedThreadPoolExecutor ex;

	private boolean isDebug = false;

	private long startTime;

	/**
	 * Bound to the main looper, so callbacks run on the main thread whichever pool thread posts
	 * the message.
	 */
	private Handler sHandler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public void handleMessage(Message msg) {
			AsyncTaskResult result = (AsyncTaskResult) msg.obj;
			switch (msg.what) {
			case MESSAGE_POST_RESULT:
				// There is only one result
				result.mTask.finish(result.mData[0]);
				msg.obj = null;
				break;
			case MESSAGE_POST_PROGRESS:
				result.mTask.onProgressUpdate(result.mData);
				break;
			case MESSAGE_POST_CANCEL:
				result.mTask.onCancelled();
				break;
			}
		}
	};

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled() {
	}

	public final boolean isCancelled() {
		return mFuture.isCancelled();
	}

	/**
	 * A successful cancel completes mFuture, whose done() posts MESSAGE_POST_CANCEL, so
	 * onCancelled runs on the main thread and onPostExecute does not.
	 */
	public final boolean cancel(boolean interruptIfRunning) {
		return mFuture.cancel(interruptIfRunning);
	}

	/**
	 * Blocks the caller; for a periodic task runAndReset never stores a result, so this waits
	 * until the task is cancelled or throws.
	 */
	public final Result get() throws InterruptedException, ExecutionException {
		return mFuture.get();
	}

	public final Result get(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		return mFuture.get(timeout, unit);
	}

	/**
	 * onPreExecute runs synchronously here, before the job is queued. Priority is copied into both
	 * mWorker (thread priority) and mFuture (queue order), because the WorkerFutureTask
	 * constructor read mWorker's default of 10 before any setmPriority call.
	 */
	public final ExtendedAsyncTask<Params, Progress, Result> execute(
			ExtendedThreadPoolExecutor ex) {
		if (mStatus != Status.PENDING) {
			switch (mStatus) {
			case RUNNING:
				throw new IllegalStateException(
						"Cannot execute task:"
								+ " the task is already running.");
			case FINISHED:
				throw new IllegalStateException(
						"Cannot execute task:"
								+ " the task has already been executed "
								+ "(a task can be executed only once)");
			}
		}
		mStatus = Status.RUNNING;
		onPreExecute();
		mWorker.mParams = getmParams();
		mWorker.mPriority = getmPriority();
		((WorkerFutureTask) mFuture).mPriority = mWorker.mPriority;
		if (isDebug) {
			this.ex = ex;
			startTime = System.currentTimeMillis();
		}
		ex.execute(mFuture);
		return this;
	}

	/**
	 * Same steps as execute, but mFuture enters the pool only after the delay has passed on the
	 * pool's shared handler thread.
	 */
	public final ExtendedAsyncTask<Params, Progress, Result> schedule(
			long delay, TimeUnit unit, ExtendedThreadPoolExecutor ex) {
		if (mStatus != Status.PENDING) {
			switch (mStatus) {
			case RUNNING:
				throw new IllegalStateException(
						"Cannot execute task:"
								+ " the task is already running.");
			case FINISHED:
				throw new IllegalStateException(
						"Cannot execute task:"
								+ " the task has already been executed "
								+ "(a task can be executed only once)");
			}
		}
		mStatus = Status.RUNNING;
		onPreExecute();
		mWorker.mParams = getmParams();
		mWorker.mPriority = getmPriority();
		if (isDebug) {
			this.ex = ex;
			startTime = System.currentTimeMillis();
		}
		((WorkerFutureTask) mFuture).mPriority = mWorker.mPriority;
		ex.schedule(mFuture, delay, unit);
		return this;
	}

	/**
	 * periodic makes run() use runAndReset, so the same mFuture can be queued again every period;
	 * done(), and so onPostExecute, runs only once the future is cancelled or throws.
	 */
	public final ExtendedAsyncTask<Params, Progress, Result> scheduleAtFixedRate(
			long delay, long period, TimeUnit unit, ExtendedThreadPoolExecutor ex) {
		if (mStatus != Status.PENDING) {
			switch (mStatus) {
			case RUNNING:
				throw new IllegalStateException(
						"Cannot execute task:"
								+ " the task is already running.");
			case FINISHED:
				throw new IllegalStateException(
						"Cannot execute task:"
								+ " the task has already been executed "
								+ "(a task can be executed only once)");
			}
		}
		mStatus = Status.RUNNING;
		onPreExecute();
		mWorker.mParams = getmParams();
		mWorker.mPriority = getmPriority();
		if (isDebug) {
			this.ex = ex;
			startTime = System.currentTimeMillis();
		}
		((WorkerFutureTask) mFuture).mPriority = mWorker.mPriority;
		((WorkerFutureTask) mFuture).periodic = true;
		ex.scheduleAtFixedRate(mFuture, delay, period, unit);
		return this;
	}

	/**
	 * Meant to be called from doInBackground; each call posts its values to the main thread, where
	 * onProgressUpdate receives them in posting order.
	 */
	protected void publishProgress(Progress... values) {
		sHandler.obtainMessage(MESSAGE_POST_PROGRESS,
				new AsyncTaskResult<Progress>(this, values)).sendToTarget();
	}

	/**
	 * Runs on the main thread from sHandler; onPostExecute completes before the status becomes
	 * FINISHED.
	 */
	private void finish(Result result) {
		onPostExecute(result);
		mStatus = Status.FINISHED;
		if (isDebug) {
			ex.configAfterRunnable(startTime);
			ex.printState();
		}
	}

	/**
	 * call runs on the pool thread. Process.setThreadPriority takes Linux nice values, where lower
	 * means more favored, so MAX (1) also gets the most favored thread of the three.
	 */
	private final WorkerRunnable<Params, Result> mWorker = new WorkerRunnable<Params, Result>() {
		public Result call() throws Exception {
			android.os.Process.setThreadPriority(mPriority);
			return doInBackground(mParams);
		}
	};

	/**
	 * Carries a priority so the pool's queue can order it against PriorityRunnable. mPriority is
	 * read from the callable at construction and set again when the task is started.
	 */
	public abstract class WorkerFutureTask extends FutureTask<Result> implements
			Comparable<Object> {

		/**
		 * Queue key, for example MAX is 1, NORM 5 and MIN 10.
		 */
		int mPriority;
		/** Set by scheduleAtFixedRate: a FutureTask runs only once, so each periodic run resets it. */
		boolean periodic;

		public WorkerFutureTask(WorkerRunnable<Params, Result> callable) {
			super(callable);
			mPriority = callable.mPriority;
		}

		@Override
		public void run() {
			if (periodic)
				runAndReset();
			else
				super.run();
		}

	}

	/**
	 * done() runs on the pool thread once mFuture ends normally, with an exception, or by
	 * cancellation.
	 */
	private final FutureTask<Result> mFuture = new WorkerFutureTask(mWorker) {
		@SuppressWarnings("rawtypes")
		@Override
		protected void done() {
			Message message;
			Result result = null;

			try {
				result = get();
			} catch (InterruptedException e) {
				Log.w(LOG_TAG, e);
			} catch (ExecutionException e) {
				// A failure in doInBackground is rethrown on the pool thread with its cause, and
				// no message is posted, so neither onPostExecute nor onCancelled runs.
				throw new RuntimeException("An error occured while executing "
						+ "doInBackground()", e.getCause());
			} catch (CancellationException e) {
				message = sHandler.obtainMessage(MESSAGE_POST_CANCEL,
						new AsyncTaskResult<Result>(ExtendedAsyncTask.this,
								(Result[]) null));
				message.sendToTarget();
				return;
			} catch (Throwable t) {
				throw new RuntimeException("An error occured while executing "
						+ "doInBackground()", t);
			}

			// The varargs constructor wraps the single result in a one-element array, which the
			// handler reads back as mData[0].
			message = sHandler.obtainMessage(MESSAGE_POST_RESULT,
					new AsyncTaskResult<Result>(ExtendedAsyncTask.this, result));
			message.sendToTarget();
		}

		@SuppressWarnings("rawtypes")
		@Override
		public int compareTo(Object another) {
			// Lower number sorts first: for example, a MAX task (1) against a NORM task (5)
			// returns -1, so it is taken first. Any object that is neither type compares as equal.
			if (another instanceof ExtendedAsyncTask.WorkerFutureTask) {
				if (this.mPriority < ((ExtendedAsyncTask.WorkerFutureTask) another).mPriority)
					return -1;
				else if (this.mPriority > ((ExtendedAsyncTask.WorkerFutureTask) another).mPriority)
					return 1;
				else
					return 0;
			}

			if (another instanceof PriorityRunnable) {
				if (this.mPriority < ((PriorityRunnable) another).mPriority)
					return -1;
				else if (this.mPriority > ((PriorityRunnable) another).mPriority)
					return 1;
				else
					return 0;
			}

			return 0;
		}
	};

	private static abstract class WorkerRunnable<Params, Result> implements
			Callable<Result> {
		Params[] mParams;
		/**
		 * Default copied by WorkerFutureTask at construction; the start methods overwrite it on
		 * both objects.
		 */
		int mPriority = 10;
	}

	/**
	 * Pairs the posting task with its data so the handler can call back into the right instance.
	 */
	@SuppressWarnings("rawtypes")
	private static class AsyncTaskResult<Data> {
		final ExtendedAsyncTask mTask;
		final Data[] mData;

		AsyncTaskResult(ExtendedAsyncTask task, Data... data) {
			mTask = task;
			mData = data;
		}
	}

}
