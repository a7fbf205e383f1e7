/*
 * Wraps a BaseListTask by composition. The constructor builds an anonymous subclass whose abstract
 * hooks forward to this class's own abstract methods, and the public paging, cancel and state
 * methods delegate to that inner task. reloadBegine and reloadEnd are routed on to
 * beforeReloadBegine and beforeReloadEnd. Several other fields, such as the no-data toast flag and
 * the action code, are only stored here and returned to callers.
 */
package kjkj.zhaocai.wealth.asyntask;

import android.app.Activity;

import java.util.Date;

import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;

public abstract class ListTask<T> {
	private static final int TYPE_PAGE = 0;
	private static final int TYPE_SINCEID = 1;
	private static final String SHARE_UPDATE_TIME = "updateTime";

	private int mRequestType = TYPE_PAGE;
	private boolean mHideUpdateState;

	protected Activity mContext;

	private Date mUpdateTime;
	private String actCodeRefresh;

	private boolean isShowNoDataToast = true;
	private boolean mKeepUpdateState = false;
	private BaseListTask<T> mTask;

	/**
	 * 创建内部的BaseListTask，并将其回调转交给本类
	 * 
	 * @param ctx
	 */
	public ListTask(Activity ctx) {
		mContext = ctx;
		// The anonymous subclass reaches this object through ListTask.this, and mTask keeps it
		// alive while the fetch task holds it only weakly.
		mTask = new BaseListTask<T>(ctx) {
			@Override
			protected T getDataFromTask(int page) throws WealthException,
					WealthParseException {
				return ListTask.this.getDataFromTask(page);
			}

			@Override
			protected void reloadBegine(int method) {
				ListTask.this.reloadBegine(method);
			}

			@Override
			protected void reloadEnd(int method) {
				ListTask.this.reloadEnd(method);
			}

			@Override
			protected void resetData(T result) {
				ListTask.this.resetData(result);
			}

			@Override
			protected void combineData(T result) {
				ListTask.this.combineData(result);
			}
		};

	}

	public boolean isReload() {
		return mTask.isReload();
	}

	/**
	 * Called by the inner task before each fetch is queued; the method argument is RELOAD or
	 * LOADMOARE.
	 */
	private void reloadBegine(int method) {
		beforeReloadBegine(method);
	}

	/**
	 * Called after every finished or cancelled fetch, also when it failed.
	 */
	private void reloadEnd(int method) {
		beforeReloadEnd(method);
	}

	/**
	 * 设置当前页的索引
	 * 
	 * @param pageCurrent
	 */
	public void setPageCurrent(int pageCurrent) {
		mTask.setPageCurrent(pageCurrent);
	}

	/**
	 * 返回当前页的索引
	 * 
	 * @return
	 */
	public int getPageCurrent() {
		return mTask.getPageCurrent();
	}

	/**
	 * 设置任务标记
	 * 
	 * @param taskTag
	 */
	public void setTaskTag(String taskTag) {
		this.mTask.setTaskTag(taskTag);
	}

	/**
	 * 根据当前请求ID返回当前的是否是进行刷新
	 * 
	 * @param method
	 * @return
	 */
	public static boolean isReload(int method) {
		// Lets hook implementations tell a refresh from a load more: RELOAD (1) gives true and
		// LOADMOARE (0) gives false.
		return BaseListTask.RELOAD == method;
	}

	/**
	 * 设置任务是否已经请求的标志
	 * 
	 * @param taskRequested
	 */
	public void setTaskRequested(boolean taskRequested) {
		mTask.setTaskRequested(taskRequested);
	}

	public boolean isEmpty() {
		return mTask.isEmpty();
	}

	public boolean isHasException() {
		return mTask.isHasException();
	}

	public void setHideUpdateState(boolean hideUpdateState) {
		mHideUpdateState = hideUpdateState;
	}

	/**
	 * 下拉刷新
	 */
	public void pullRefresh() {
		// Behaves the same as reloadList: it fetches page 1 and the result replaces the data.
		mTask.reloadList();
	}

	/**
	 * 执行刷新操作
	 */
	public void reloadList() {
		mTask.reloadList();
	}

	public void loadMore() {
		// Ignored while a fetch is running; it asks for the page after the current index.
		mTask.loadMore();
	}

	public boolean cancelTask() {
		// Returns true only if a running task was cancelled.
		return mTask.cancelTask();
	}

	protected abstract T getDataFromTask(int page) throws WealthException,
			WealthParseException;

	/**
	 * 如何刷新数据
	 * 
	 * @param data
	 */
	protected abstract void resetData(T data);

	/**
	 * 如何合并数据
	 * 
	 * @param data
	 */
	protected abstract void combineData(T data);

	protected abstract void beforeReloadBegine(int method);

	protected abstract void beforeReloadEnd(int method);

	/**
	 * 返回需要操作的SharedPreferences 名称
	 * 
	 * @return
	 */
	protected abstract String getSharedPreferencesName();

	/**
	 * 返回是否显示无数据提示
	 * 
	 * @return
	 */
	public boolean isShowNoDataToast() {
		return isShowNoDataToast;
	}

	/**
	 * 设置是否显示提示信息
	 * 
	 * @param isShowNoDataToast
	 */
	public void setShowNoDataToast(boolean isShowNoDataToast) {
		this.isShowNoDataToast = isShowNoDataToast;
	}

	/**
	 * 设置是否保持更新状态
	 * 
	 * @param value
	 */
	public void setmKeepUpdateState(boolean value) {
		this.mKeepUpdateState = value;
	}

	public boolean isTaskFree() {
		// True when no fetch is in flight, so a reload or load more call will actually start one.
		return mTask.isTaskFree();
	}

	public boolean isCanceled() {
		return mTask.isCanceled();
	}

	public String getActCodeRefresh() {
		return actCodeRefresh;
	}

	public void setActCodeRefresh(String actCode) {
		this.actCodeRefresh = actCode;
	}

}
