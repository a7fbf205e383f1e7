/*
 * Extends ListView with a pull-to-refresh header and a pull-up load-more footer, both driven from
 * onTouchEvent. The header's visible height is its layout-params height, which its own onMeasure
 * forces exactly. The footer's pull is its bottom padding. Moves at the first item grow the
 * header, moves at the last grow the footer, and ACTION_UP decides whether to call the listener.
 * mPullRefreshing and mPullLoading block new pulls until the page calls stopRefresh or
 * stopLoadMore.
 */
package kjkj.zhaocai.wealth.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带下拉刷新、上拉加载更多的 ListView：在第一行时下拉，头部露出超过其高度后松手刷新；
 * 开启加载更多后，在最后一行时上拉超过一定距离松手（或点击尾部）加载更多。
 * 数据回来后由页面调用 stopRefresh / stopLoadMore 收起。
 */
public class FixedListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	// 手指移动距离与拉出距离之比
	static final float OFFSET_RADIO = 1.8f;

	IXListViewListener mListener;

	LinearLayout mHeaderView;
	TextView mHeaderHint;
	TextView mHeaderTime;
	/**
	 * Release threshold for refresh, and the height the header settles at while refreshing.
	 */
	int mHeaderHeight;

	LinearLayout mFooterView;
	TextView mFooterHint;
	/**
	 * Current footer bottom padding in pixels, never negative.
	 */
	int mFooterPull;
	/**
	 * A footer pull beyond this starts loading more on release.
	 */
	int mLoadDistance;

	boolean mEnablePullLoad;
	boolean mPullRefreshing;
	boolean mPullLoading;
	/**
	 * Ensures setAdapter adds the footer only once.
	 */
	boolean mFooterAdded;

	/**
	 * -1 means no gesture is tracked; onTouchEvent then takes the current raw Y as the start.
	 */
	float mLastY = -1;

	public FixedListView(Context context) {
		super(context);
		initView(context);
	}

	public FixedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public FixedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// At density 2 this gives a 120px refresh threshold and a 100px load distance.
		mHeaderHeight = (int) (60 * density);
		mLoadDistance = (int) (50 * density);

		// 头部：可见高度从 0 开始随下拉变化
		mHeaderView = new LinearLayout(context) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// Measures the header at exactly its layout-params height, so changing lp.height
				// is what pulls it open.
				super.onMeasure(widthMeasureSpec,
						View.MeasureSpec.makeMeasureSpec(FixedListView.this.getHeaderVisibleHeight(), View.MeasureSpec.EXACTLY));
			}
		};
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderHint = makeText(context, "下拉刷新");
		mHeaderTime = makeText(context, "");
		mHeaderTime.setVisibility(View.GONE);
		mHeaderView.addView(mHeaderHint);
		mHeaderView.addView(mHeaderTime);
		// Height 0 keeps the header hidden until a pull.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// Added as a non-selectable header with null data.
		addHeaderView(mHeaderView, null, false);

		// 尾部：上拉时底部留白增大
		mFooterView = new LinearLayout(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterHint = makeText(context, "查看更多");
		int pad = (int) (12 * density);
		mFooterHint.setPadding(0, pad, 0, pad);
		mFooterView.addView(mFooterHint);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Hidden until setPullLoadEnable(true).
		mFooterView.setVisibility(View.GONE);
	}

	private TextView makeText(Context context, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.GRAY);
		view.setTextSize(14);
		view.setGravity(Gravity.CENTER);
		return view;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 尾部只加一次，保证在列表最后
		if (!mFooterAdded) {
			mFooterAdded = true;
			// Added before super.setAdapter, and only on the first call, so repeated setAdapter
			// calls never add a second footer.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (!enable) {
			// Disabling also drops any pull padding left on the footer.
			setFooterPull(0);
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHint.setText("下拉刷新");
			// Collapses the header back to zero height.
			setHeaderVisibleHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText("查看更多");
			setFooterPull(0);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最后更新：" + time);
		mHeaderTime.setVisibility(View.VISIBLE);
	}

	int getHeaderVisibleHeight() {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Returns 0 while the header has no layout params.
		return lp != null ? lp.height : 0;
	}

	void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Negative heights clamp to 0, so an upward move can close the header but never push it
		// below hidden.
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
	}

	void setFooterPull(int pull) {
		// Clamped at 0; the padding is the empty space shown below the footer text.
		mFooterPull = Math.max(0, pull);
		mFooterView.setPadding(0, 0, 0, mFooterPull);
	}

	void startLoadMore() {
		// Ignored while disabled, already loading, or refreshing; a footer click goes through the
		// same check.
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	boolean atTop() {
		return getFirstVisiblePosition() == 0;
	}

	boolean atBottom() {
		// True once the last position of the list is on screen.
		return getLastVisiblePosition() >= getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The first event after a reset seeds mLastY, so a MOVE that arrives without a DOWN gets a
		// delta of 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE: {
			// Distance since the previous event; positive when the finger moves down.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Header branch: at the first item, either pulling down or resizing a header that is
			// already open. A 90px downward move adds 90 / 1.8 = 50px; with a 120px threshold, the
			// hint switches to the release text once the height passes 120.
			if (!mPullRefreshing && !mPullLoading && atTop()
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				mHeaderHint.setText(getHeaderVisibleHeight() > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
				// Keeps the list pinned at its top while the header grows.
				setSelection(0);
				// Consumes the move so ListView does not also scroll it.
				return true;
			} else if (mEnablePullLoad && !mPullLoading && !mPullRefreshing && atBottom()
					&& (mFooterPull > 0 || deltaY < 0)) {
				// Upward moves have a negative delta, so subtracting grows the padding: a delta of
				// -36 adds 20px.
				setFooterPull(mFooterPull - (int) (deltaY / OFFSET_RADIO));
				mFooterHint.setText(mFooterPull > mLoadDistance ? "松开载入更多" : "查看更多");
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// A release beyond mHeaderHeight starts a refresh and parks the header at exactly
			// mHeaderHeight; a shorter pull collapses it.
			if (getHeaderVisibleHeight() > 0 && !mPullRefreshing) {
				if (getHeaderVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					mHeaderHint.setText("正在刷新...");
					setHeaderVisibleHeight(mHeaderHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderVisibleHeight(0);
				}
			}
			if (mFooterPull > 0) {
				// Read before setFooterPull(0) resets it; the footer padding collapses on every
				// release, even when loading starts.
				boolean load = mFooterPull > mLoadDistance;
				setFooterPull(0);
				if (load) {
					startLoadMore();
				} else if (!mPullLoading) {
					mFooterHint.setText("查看更多");
				}
			}
			break;
		}
		// DOWN, unconsumed moves and release still reach ListView for its normal scrolling and
		// clicks.
		return super.onTouchEvent(ev);
	}
}
