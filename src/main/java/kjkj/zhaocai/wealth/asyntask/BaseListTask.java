/*
 * Pages through a list with one background task at a time. reloadList fetches page 1 and loadMore
 * fetches mPageCurrent + 1, each through a FetchDataTask submitted to ConcurrentManager under
 * LOW_IO with mTaskTag. The task's callbacks set mFetchDataTaskFree to false in onPreExecute and
 * back to true on completion or cancel, and fetchData does nothing while it is false. On
 * completion a non-null result moves mPageCurrent to that page and goes to resetData or
 * combineData according to mReload. reloadEnd runs on every outcome. Subclasses supply
 * getDataFromTask, the merge methods and the begin and end hooks.
 */
package kjkj.zhaocai.wealth.asyntask;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.thread.AsyncUtils;
import kjkj.zhaocai.wealth.thread.ConcurrentManager;
import kjkj.zhaocai.wealth.thread.ExtendedAsyncTask;

public abstract class BaseListTask<T> {

	protected static final int LOADMOARE = 0;
	protected static final int RELOAD = 1;

	// 异步任务
	private FetchDataTask<T> mFetchDataTask;

	// 异步任务执行的结果
	protected Throwable mThrowable;

	// 后台任务返回的数据保存在该类中
	protected List<T> mInfos = new ArrayList<T>();

	// 后台返回的数据的结果
	protected int mPageTotal = Integer.MAX_VALUE;
	/**
	 * Index of the last page that returned data; mPageTotal above stays Integer.MAX_VALUE until
	 * setPageTotal is called, so isHasMore is true after the first request until then.
	 */
	protected int mPageCurrent = 1;

	// 标志任务是否已经被请求
	private boolean mTaskRequested;

	// 标志任务当前是否在后台执行
	private boolean mFetchDataTaskFree = true;

	// 标志当前的任务是加载数据还是加载更多
	protected boolean mReload = true;

	// 标志任务是否被手动取消
	private boolean mIsCanceled = false;

	// 保存上下文的引用
	protected Context mContext;

	// 开启多线程时加入该标签，可以区分不同的界面发起的后台任务
	protected String mTaskTag = "default";

	public BaseListTask(Context ctx) {
		mContext = ctx;
	}

	/**
	 * 刷新内容
	 */
	public void reloadList() {
		fetchData(RELOAD);
	}

	/**
	 * 加载更多
	 */
	public void loadMore() {
		fetchData(LOADMOARE);
	}

	/**
	 * 发起异步任务
	 * 
	 * @param method
	 */
	private void fetchData(int method) {
		// A call made while a fetch is in flight is dropped silently, not queued.
		if (mFetchDataTaskFree) {

			if (RELOAD == method) {
				mReload = true;
				// A reload always asks for page 1, while load more asks for the next page: after
				// page 3 it requests 4, and a failed load more asks for 4 again because
				// mPageCurrent only moves on a non-null result.
				mFetchDataTask = new FetchDataTask<T>(this, 1);
				reloadBegine(RELOAD);
			} else {
				mReload = false;
				mFetchDataTask = new FetchDataTask<T>(this, mPageCurrent + 1);
				reloadBegine(LOADMOARE);
			}

			// reloadBegine has already run by now, so the hook fires before the task is queued.
			ConcurrentManager.getInsance().execute(mFetchDataTask,
					AsyncUtils.Business.LOW_IO, mTaskTag);

		}
	}

	/**
	 * 取消异步任务
	 * 
	 * @return 后台任务正在执行的时候返回TRUE，否则返回FALSE
	 */
	public boolean cancelTask() {
		boolean cancelled = true;
		// Returns false when nothing is running or the task is already cancelled; otherwise it
		// cancels with interruption and marks the task free at once, so a new fetch may start
		// before onCancelled runs.
		if (mFetchDataTaskFree || mFetchDataTask == null
				|| mFetchDataTask.isCancelled()) {
			cancelled = false;
			return cancelled;
		}
		mFetchDataTask.cancel(true);
		mFetchDataTaskFree = true;
		return cancelled;
	}

	/**
	 * 仅用于标志当前的后台任务正在执行
	 */
	private final void startTask() {
		mFetchDataTaskFree = false;
	}

	/**
	 * 当任务成功执行的时候进行标志
	 * 
	 * @param page
	 * @param result
	 */
	private final void endTaskSuccess(int page, T result, Throwable mThr) {
		// Also reached when the fetch threw: the result is then null and mThr holds the exception,
		// and a later fetch without error clears mThrowable back to null.
		mIsCanceled = false;
		mTaskRequested = true;
		mFetchDataTaskFree = true;
		mThrowable = mThr;

		// A null result leaves the page index and the data untouched.
		if (result != null) { // 后台有数据返回的时候
			mPageCurrent = page;
			setResult(result);
		}

		if (mReload) {
			reloadEnd(RELOAD);
		} else {
			reloadEnd(LOADMOARE);
		}
	}

	/**
	 * 如果是刷新则重置数据，否则就合并数据
	 * 
	 * @param result
	 */
	protected final void setResult(T result) {
		if (mReload) {
			resetData(result);
		} else {
			combineData(result);
		}
	}

	/**
	 * 当任务被取消的时候
	 */
	private final void endTaskInterrupt() {
		mIsCanceled = true;
		mTaskRequested = true;
		mFetchDataTaskFree = true;

		if (mReload) {
			reloadEnd(RELOAD);
		} else {
			reloadEnd(LOADMOARE);
		}
	}

	/**
	 * 用于设置任务的数据
	 * 
	 * @param list
	 */
	public void setInfos(List<T> list) {
		// The given list's items are copied in, so later changes to that list don't reach mInfos;
		// null just empties it.
		this.mInfos.clear();
		if (list != null)
			this.mInfos.addAll(list);
	}

	/**
	 * 返回任务结果的一个新列表，对其添加或者移除数据都不会影响到原始数据
	 * 
	 * @return
	 */
	public List<T> getInfos() {
		List<T> list = new ArrayList<T>();
		list.addAll(mInfos);
		return list;
	}

	/**
	 * 返回当前任务的请求类型
	 * 
	 * @return
	 */
	public boolean isReload() {
		return mReload;
	}

	/**
	 * 设置总页数
	 * 
	 * @param pageTotal
	 */
	public void setPageTotal(int pageTotal) {
		this.mPageTotal = pageTotal;
	}

	/**
	 * 返回总页数
	 * 
	 * @return
	 */
	public int getPageTotal() {
		return mPageTotal;
	}

	/**
	 * 设置当前页的索引
	 * 
	 * @param pageCurrent
	 */
	public void setPageCurrent(int pageCurrent) {
		this.mPageCurrent = pageCurrent;
	}

	/**
	 * 返回当前页的索引
	 * 
	 * @return
	 */
	public int getPageCurrent() {
		return mPageCurrent;
	}

	/**
	 * 设置任务标记
	 * 
	 * @param taskTag
	 */
	public void setTaskTag(String taskTag) {
		this.mTaskTag = taskTag;
	}

	/**
	 * 设置任务是否已经请求的标志
	 * 
	 * @param taskRequested
	 */
	public void setTaskRequested(boolean taskRequested) {
		this.mTaskRequested = taskRequested;
	}

	/**
	 * 返回当前是否还有更多数据
	 * 
	 * @return
	 */
	public boolean isHasMore() {
		// For example, total 5 and current 3 gives true; it is always false until some request has
		// finished.
		return mTaskRequested && (mPageTotal > mPageCurrent);
	}

	/**
	 * 当前任务返回的数据是否为空
	 * 
	 * @return
	 */
	public boolean isEmpty() {
		// Reports empty only once a request has finished, so the UI doesn't show an empty state
		// before the first load.
		return mTaskRequested && mInfos.isEmpty();
	}

	/**
	 * 判断任务是否执行发生异常
	 * 
	 * @return
	 */
	public boolean isHasException() {
		return mThrowable != null;
	}

	/**
	 * 返回任务是否在后台执行，TRUE表示不在后台执行
	 * 
	 * @return
	 */
	public boolean isTaskFree() {
		return mFetchDataTaskFree;
	}

	public boolean isCanceled() {
		return mIsCanceled;
	}

	protected abstract T getDataFromTask(int page) throws WealthException,
			WealthParseException;

	protected abstract void reloadBegine(int method);

	protected abstract void reloadEnd(int method);

	protected abstract void resetData(T result);

	protected abstract void combineData(T result);

	/**
	 * 该类继承自ExtendedAsyncTask，在后台获取一页数据
	 * 
	 * @param <T>
	 */
	private static class FetchDataTask<T> extends ExtendedAsyncTask<Void, Void, T> {
		/**
		 * Held weakly so a queued or running task doesn't keep the list object alive; each
		 * callback does nothing once it has been collected.
		 */
		private WeakReference<BaseListTask<T>> mWrPdViewTask;
		private int page;
		private Throwable mThr;

		public FetchDataTask(BaseListTask<T> pdViewTask, int page) {
			mWrPdViewTask = new WeakReference<BaseListTask<T>>(pdViewTask);
			this.page = page;
		}

		@Override
		protected T doInBackground(Void... arg0) {
			try {
				BaseListTask<T> pdViewTask = mWrPdViewTask.get();

				if (pdViewTask != null) {
					// Every fetch is padded to at least 450 ms: a fetch of 200 ms is followed by a
					// sleep of 250 ms.
					long from = System.currentTimeMillis();
					T result = pdViewTask.getDataFromTask(page);

					long stop = System.currentTimeMillis();
					int spend = (int) (stop - from);
					// 任务至少持续450毫秒
					int t = 450 - spend;
					if (t > 0) {
						Thread.sleep(t);
					}
					return result;
				}
			} catch (Exception e) {
				// Any exception, including an interrupt during the sleep after cancel, ends up
				// here, and the task then returns null.
				mThr = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(T result) {
			BaseListTask<T> pdViewTask = mWrPdViewTask.get();

			if (pdViewTask != null) {
				// Both success and failure go through endTaskSuccess; mThr tells them apart.
				pdViewTask.endTaskSuccess(page, result, mThr);
			}
		}

		@Override
		protected void onPreExecute() {
			BaseListTask<T> pdViewTask = mWrPdViewTask.get();

			if (pdViewTask != null) {
				pdViewTask.startTask();
			}
		}

		@Override
		protected void onCancelled() {
			BaseListTask<T> pdViewTask = mWrPdViewTask.get();

			if (pdViewTask != null) {
				pdViewTask.endTaskInterrupt();
			}
		}

	}

}
