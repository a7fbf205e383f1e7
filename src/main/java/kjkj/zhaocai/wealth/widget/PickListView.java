/*
 * A wheel-style picker that stacks the adapter's rows at a fixed height, so that scrollY = index *
 * itemHeight puts row index in the vertical centre (see firstTop). A drag moves the scroll offset,
 * and on release the wheel flings or snaps to the nearest row through pickTo; a tap centres the
 * tapped row. scrollStep drives the Scroller animation frame by frame. pickIndex holds the current
 * selection, and updatePick marks the chosen row's view selected and tells the listener only when
 * the selection changes. rebuildItems recreates every row when an adapter is set or reports a
 * change.
 */
package kjkj.zhaocai.wealth.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kjkj.zhaocai.wealth.R;

/**
 * 滚轮式选择列表：中间一行为选中项，滑动或点击后停在整行上，并回调选中的位置。
 * 设置适配器（或数据变化）时先选中第 0 行（或保持原位置）并回调一次。
 */
public class PickListView extends ViewGroup {

	public interface OnPickChangeListener {
		void onPickChange(int position);
	}

	ListAdapter adapter;
	DataSetObserver dataObserver;
	OnPickChangeListener listener;

	List<View> itemViews;
	int itemHeight;
	int pickIndex = -1;

	Scroller scroller;
	VelocityTracker tracker;
	int touchSlop;
	int minVelocity;
	int maxVelocity;

	float downY;
	int scrollFrom;
	boolean isDragging;

	public PickListView(Context context) {
		this(context, null);
	}

	public PickListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PickListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PickListView);
		// 每行高度，默认 40dp
		itemHeight = ta.getDimensionPixelSize(R.styleable.PickListView_pickItemHeight, (int) (40 * density));
		ta.recycle();
		// Prevents a zero height from reaching the divisions by itemHeight in the touch code.
		itemHeight = Math.max(1, itemHeight);

		itemViews = new ArrayList<View>();
		scroller = new Scroller(context);
		ViewConfiguration conf = ViewConfiguration.get(context);
		touchSlop = conf.getScaledTouchSlop();
		minVelocity = conf.getScaledMinimumFlingVelocity();
		maxVelocity = conf.getScaledMaximumFlingVelocity();
		dataObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				rebuildItems(pickIndex);
			}

			@Override
			public void onInvalidated() {
				rebuildItems(pickIndex);
			}
		};
	}

	public void setOnPickChangeListener(OnPickChangeListener listener) {
		this.listener = listener;
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		rebuildItems(0);
	}

	int getCount() {
		return adapter != null ? adapter.getCount() : 0;
	}

	/**
	 * 重新生成所有行，选中位置限制在 0..count-1 之间。
	 */
	void rebuildItems(int keepIndex) {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		removeAllViewsInLayout();
		int count = getCount();
		// Old row views are passed back to getView as convertView by position, so the adapter can
		// reuse them.
		List<View> oldViews = new ArrayList<View>(itemViews);
		itemViews.clear();
		for (int i = 0; i < count; i++) {
			View convertView = i < oldViews.size() ? oldViews.get(i) : null;
			View child = adapter.getView(i, convertView, this);
			itemViews.add(child);
			addViewInLayout(child, i, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight), true);
		}
		// For example, keepIndex 7 with 5 rows gives 4; with no rows the target is -1 and the
		// scroll goes to 0.
		int target = count > 0 ? Math.min(Math.max(keepIndex, 0), count - 1) : -1;
		scrollTo(0, Math.max(target, 0) * itemHeight);
		// -2 never equals a real target or -1, so updatePick always runs here and the listener
		// hears the rebuilt pick even when the index is unchanged.
		pickIndex = -2;
		updatePick(target);
		requestLayout();
		invalidate();
	}

	void updatePick(int index) {
		if (index == pickIndex) {
			return;
		}
		pickIndex = index;
		for (int i = 0; i < itemViews.size(); i++) {
			itemViews.get(i).setSelected(i == index);
		}
		// A -1 pick (empty adapter) clears every selected state without calling the listener.
		if (index >= 0 && listener != null) {
			listener.onPickChange(index);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height;
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else {
			// 未指定高度时显示 5 行
			height = itemHeight * 5 + getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
		}
		int childWidth = MeasureSpec.makeMeasureSpec(
				Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
		for (View child : itemViews) {
			child.measure(childWidth, childHeight);
		}
		setMeasuredDimension(width, height);
	}

	/**
	 * 第 0 行的上边：让 scrollY = i * itemHeight 时第 i 行正好在中间。
	 */
	int firstTop() {
		int inner = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		// For example, a height of 200 with no padding and a 40px row gives (200-40)/2 = 80, so
		// row 0 spans 80..120, the middle.
		return getPaddingTop() + (inner - itemHeight) / 2;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int top = firstTop();
		int left = getPaddingLeft();
		for (int i = 0; i < itemViews.size(); i++) {
			View child = itemViews.get(i);
			int y = top + i * itemHeight;
			child.layout(left, y, left + child.getMeasuredWidth(), y + itemHeight);
		}
	}

	int maxScroll() {
		return Math.max(0, (getCount() - 1) * itemHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			scrollFrom = getScrollY();
			// A touch that lands while the wheel is still moving is intercepted at once, so it
			// stops the motion instead of reaching a child view.
			isDragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getY() - downY) > touchSlop) {
				isDragging = true;
			}
			break;
		}
		return isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getCount() == 0) {
			return false;
		}
		if (tracker == null) {
			tracker = VelocityTracker.obtain();
		}
		tracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
				isDragging = true;
			}
			downY = ev.getY();
			scrollFrom = getScrollY();
			break;
		case MotionEvent.ACTION_MOVE: {
			float diff = downY - ev.getY();
			if (!isDragging && Math.abs(diff) > touchSlop) {
				isDragging = true;
			}
			if (isDragging) {
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				int y = scrollFrom + (int) diff;
				// A drag may overshoot by one row at either end; the release then snaps back into
				// range through pickTo.
				y = Math.max(-itemHeight, Math.min(maxScroll() + itemHeight, y));
				scrollTo(0, y);
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			if (isDragging) {
				tracker.computeCurrentVelocity(1000, maxVelocity);
				int velocity = (int) tracker.getYVelocity();
				int finalY = getScrollY();
				if (Math.abs(velocity) > minVelocity) {
					// The fling only computes where the motion would stop, bounded to
					// 0..maxScroll, and is then cancelled in favour of a snap. Velocity is negated
					// because an upward finger motion must increase scrollY.
					scroller.fling(0, finalY, 0, -velocity, 0, 0, 0, maxScroll());
					finalY = scroller.getFinalY();
					scroller.abortAnimation();
				}
				// For example, itemHeight 40 and finalY 95 give 2.375, which rounds to row 2.
				pickTo(Math.round((float) finalY / itemHeight));
			} else {
				// 点击某一行：把它移到中间
				float contentY = ev.getY() + getScrollY() - firstTop();
				// contentY is the tap's distance from the top of row 0 in content coordinates, so
				// integer division by itemHeight gives the row.
				if (contentY >= 0) {
					int index = (int) (contentY / itemHeight);
					if (index < getCount()) {
						pickTo(index);
					}
				}
			}
			isDragging = false;
			releaseTracker();
			break;
		}
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture still settles on the nearest row, so the wheel never rests
			// between rows.
			pickTo(Math.round((float) getScrollY() / itemHeight));
			isDragging = false;
			releaseTracker();
			break;
		}
		return true;
	}

	void releaseTracker() {
		if (tracker != null) {
			tracker.recycle();
			tracker = null;
		}
	}

	void pickTo(int index) {
		index = Math.max(0, Math.min(getCount() - 1, index));
		int from = getScrollY();
		int to = index * itemHeight;
		if (from != to) {
			// The duration is 2 ms per pixel plus 100 ms, capped at 400 ms; a 60px move takes 220
			// ms.
			scroller.startScroll(0, from, 0, to - from, Math.min(400, Math.abs(to - from) * 2 + 100));
			startScrollAnimation();
		}
		// The listener is told at once, before the animation ends.
		updatePick(index);
	}

	/**
	 * 每一帧推进一次滚动动画，直到 scroller 结束。
	 */
	Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(0, scroller.getCurrY());
				postOnAnimation(this);
			}
		}
	};

	void startScrollAnimation() {
		// Removing the callback first keeps a single per-frame chain running when pickTo is called
		// again during an animation.
		removeCallbacks(scrollStep);
		postOnAnimation(scrollStep);
	}
}
