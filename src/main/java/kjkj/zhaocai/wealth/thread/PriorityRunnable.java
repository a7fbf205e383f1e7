/*
 * Wraps a plain Runnable with a priority number so it can be queued next to ExtendedAsyncTask
 * futures in an executor whose queue orders by compareTo. The constructor and setmPriority map the
 * enum to 1, 5 or 10 (null counts as NORM), and compareTo orders both types by that number, lowest
 * first.
 */
package kjkj.zhaocai.wealth.thread;

public class PriorityRunnable implements Runnable, Comparable<Object> {

	private Runnable r;
	/**
	 * Thread.NORM_PRIORITY is 5, the same value NORM_PRIORITY maps to.
	 */
	public int mPriority = Thread.NORM_PRIORITY;

	public PriorityRunnable(Runnable r) {
		this.r = r;
	}

	public PriorityRunnable(Runnable r, AsyncUtils.Priority mPriority) {
		this.r = r;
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

	public int getmPriority() {
		return mPriority;
	}

	public void setmPriority(AsyncUtils.Priority mPriority) {
		AsyncUtils.Priority priority = mPriority == null ? AsyncUtils.Priority.NORM_PRIORITY
				: mPriority;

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

	@Override
	public void run() {
		r.run();
	}

	/**
	 * Mirrors WorkerFutureTask.compareTo so the two types order consistently in one queue; any
	 * other type compares as equal.
	 */
	@Override
	public int compareTo(Object another) {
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

}
