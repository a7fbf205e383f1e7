/*
 * Wraps one content child, normally a list, with a tip view above it and one below, and reveals
 * them by scrolling this layout rather than moving the child. Both touch methods run
 * checkStartDrag, which picks DRAG_DOWN or DRAG_UP once the finger passes the touch slop and the
 * content cannot scroll further that way. onDrag scrolls by half the finger distance. onRelease
 * either starts a refresh or load and parks at the tip height, or animates back to 0. isRefreshing
 * and isLoading block new drags until the matching notice method runs.
 */
package kjkj.zhaocai.wealth.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的容器。布局里放一个列表（ListView、ExpandableListView 等）作为内容，
 * 列表在顶部时下拉超过头部高度松手即刷新，在底部时上拉超过尾部高度松手即加载更多。
 * 页面在数据返回后调用 noticeRefreshDone / noticeGetmoreDone 收起头部或尾部，
 * noticeDataAllLoad(true) 之后不再加载更多。
 */
public class FreshLayout extends FrameLayout {

	public interface RefreshOrLoadListener {
		void onRefresh();

		void onGetmore();
	}

	/**
	 * Which tip a drag is revealing; it stays DRAG_NONE until the slop is crossed.
	 */
	static final int DRAG_NONE = 0;
	static final int DRAG_DOWN = 1;
	static final int DRAG_UP = 2;

	RefreshOrLoadListener listener;

	TextView headView;
	TextView footView;

	Scroller scroller;

	// 头部、尾部的高度，也是松手触发的距离（60dp）
	int headHeight;
	int footHeight;
	/**
	 * System touch slop; smaller moves never start a drag.
	 */
	int touchSlop;

	boolean isRefreshing;
	boolean isLoading;
	/**
	 * When set, pulling up still reveals the footer, but release never calls onGetmore.
	 */
	boolean isAllLoad;

	int dragMode = DRAG_NONE;
	/**
	 * Y of the last ACTION_DOWN, used for the slop test.
	 */
	float downY;
	/**
	 * Y where the drag was recognised; the pull is measured from here, so the slop distance itself
	 * reveals nothing.
	 */
	float dragFromY;

	public FreshLayout(Context context) {
		this(context, null);
	}

	public FreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		headHeight = (int) (60 * density);
		footHeight = (int) (60 * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new Scroller(context);

		headView = makeTipView(context, headHeight);
		footView = makeTipView(context, footHeight);
		headView.setText("下拉刷新");
		footView.setText("上拉加载更多");
		// The tips are the first two children; getContentView skips them to find the content.
		addView(headView);
		addView(footView);
	}

	private TextView makeTipView(Context context, int height) {
		TextView tip = new TextView(context);
		tip.setGravity(Gravity.CENTER);
		tip.setTextColor(Color.GRAY);
		tip.setTextSize(14);
		tip.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		return tip;
	}

	public void setRefreshOrLoadListener(RefreshOrLoadListener listener) {
		this.listener = listener;
	}

	/**
	 * 刷新结束：收起头部。不在刷新中时（例如页面首次加载）什么也不做。
	 */
	public void noticeRefreshDone(boolean success) {
		if (!isRefreshing) {
			return;
		}
		isRefreshing = false;
		headView.setText(success ? "刷新成功" : "刷新失败");
		// Scrolls back only while the header is still showing; the result text stays on the
		// header.
		if (getScrollY() < 0) {
			smoothScrollTo(0);
		}
	}

	/**
	 * 加载更多结束：收起尾部。
	 */
	public void noticeGetmoreDone(boolean success) {
		if (!isLoading) {
			return;
		}
		isLoading = false;
		// On success the footer shows the all-loaded text if noticeDataAllLoad(true) came first.
		footView.setText(success ? (isAllLoad ? "已全部加载" : "上拉加载更多") : "加载失败");
		if (getScrollY() > 0) {
			smoothScrollTo(0);
		}
	}

	/**
	 * true：数据已全部加载，上拉不再加载更多；false：恢复加载更多。
	 */
	public void noticeDataAllLoad(boolean allLoad) {
		isAllLoad = allLoad;
		// While loading, the text is left for noticeGetmoreDone to set.
		if (!isLoading) {
			footView.setText(allLoad ? "已全部加载" : "上拉加载更多");
		}
	}

	/**
	 * Returns the first child that is neither tip, or null when only the tips exist.
	 */
	View getContentView() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != headView && child != footView) {
				return child;
			}
		}
		return null;
	}

	boolean canPullDown() {
		if (isRefreshing || isLoading) {
			return false;
		}
		View content = getContentView();
		// With no content, or content already at its top, a downward pull is allowed.
		return content == null || !content.canScrollVertically(-1);
	}

	boolean canPullUp() {
		if (isRefreshing || isLoading) {
			return false;
		}
		View content = getContentView();
		return content == null || !content.canScrollVertically(1);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// FrameLayout places every child first; then the tips are moved outside the visible
		// bounds, the header from -headHeight to 0 and the footer from height to height +
		// footHeight. Scrolling to -headHeight shows the whole header.
		super.onLayout(changed, left, top, right, bottom);
		// 头部放在内容上方、尾部放在内容下方，靠 scrollTo 露出来
		int width = right - left;
		int height = bottom - top;
		headView.layout(0, -headHeight, width, 0);
		footView.layout(0, height, width, height + footHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragMode = DRAG_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragMode == DRAG_NONE) {
				checkStartDrag(ev.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragMode = DRAG_NONE;
			break;
		}
		// Returning true once a drag mode is set takes the rest of the gesture away from the
		// content.
		return dragMode != DRAG_NONE;
	}

	void checkStartDrag(float y) {
		float diff = y - downY;
		// The downward test runs first. With a slop of 16px, a 20px downward move with the content
		// at its top starts DRAG_DOWN.
		if (diff > touchSlop && canPullDown()) {
			dragMode = DRAG_DOWN;
		} else if (diff < -touchSlop && canPullUp()) {
			dragMode = DRAG_UP;
		}
		if (dragMode != DRAG_NONE) {
			dragFromY = y;
			// Stops any running settle animation so the drag starts from the current scroll.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			if (getParent() != null) {
				// Keeps ancestors, such as a scrolling parent, from taking over this drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragMode = DRAG_NONE;
			// Claiming DOWN keeps the later events coming here when no child consumed it.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragMode == DRAG_NONE) {
				checkStartDrag(ev.getY());
			}
			if (dragMode != DRAG_NONE) {
				onDrag(ev.getY());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragMode != DRAG_NONE) {
				onRelease();
			}
			dragMode = DRAG_NONE;
			return true;
		}
		return true;
	}

	void onDrag(float y) {
		// 手指移动的一半作为拉出的距离，例如下拉 200px 露出 100px 头部
		int pull = (int) ((y - dragFromY) / 2);
		if (dragMode == DRAG_DOWN) {
			// Moving back past the start clamps to 0, so this drag never scrolls the other way.
			pull = Math.max(0, pull);
			scrollTo(0, -pull);
			headView.setText(pull >= headHeight ? "松开立即刷新" : "下拉刷新");
		} else {
			pull = Math.max(0, -pull);
			scrollTo(0, pull);
			if (isAllLoad) {
				footView.setText("已全部加载");
			} else {
				footView.setText(pull >= footHeight ? "松开加载更多" : "上拉加载更多");
			}
		}
	}

	void onRelease() {
		int scrollY = getScrollY();
		// The decision reads the actual scroll. At density 2, headHeight is 120px, so a 240px
		// downward finger move gives scrollY -120 and starts a refresh.
		if (dragMode == DRAG_DOWN && -scrollY >= headHeight) {
			isRefreshing = true;
			headView.setText("正在刷新...");
			smoothScrollTo(-headHeight);
			if (listener != null) {
				listener.onRefresh();
			}
		} else if (dragMode == DRAG_UP && scrollY >= footHeight && !isAllLoad) {
			isLoading = true;
			footView.setText("正在加载...");
			smoothScrollTo(footHeight);
			if (listener != null) {
				listener.onGetmore();
			}
		} else {
			smoothScrollTo(0);
		}
	}

	void smoothScrollTo(int y) {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		int from = getScrollY();
		// Animates from the current scroll to y over 300 ms; a call during an animation restarts
		// from wherever it stopped.
		scroller.startScroll(0, from, 0, y - from, 300);
		startScrollAnimation();
	}

	/**
	 * 每一帧推进一次滚动动画，直到 scroller 结束。
	 */
	Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset returns false once finished, which ends the chain of frame
			// callbacks.
			if (scroller.computeScrollOffset()) {
				scrollTo(0, scroller.getCurrY());
				postOnAnimation(this);
			}
		}
	};

	void startScrollAnimation() {
		// Removing any pending step first keeps a single chain of frame callbacks running.
		removeCallbacks(scrollStep);
		postOnAnimation(scrollStep);
	}
}
