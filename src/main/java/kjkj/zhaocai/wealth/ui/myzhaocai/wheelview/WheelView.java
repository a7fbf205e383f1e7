/*
 * Draws a vertical wheel of adapter-built item views straight onto its own canvas, without adding
 * them as children. A float offset, `position`, holds the scroll state, and `currentItem` is
 * always derived from it through setPosition. A drag moves `position` directly. On release the
 * wheel either flings the OverScroller or snaps to a row. computeScroll feeds scroller offsets
 * back into setPosition; when the scroller stops, snapToItem either animates to the nearest row or
 * ends scrolling and notifies listeners. Item views and the row height are cached lazily and
 * dropped whenever the adapter changes or reports new data.
 */
package kjkj.zhaocai.wealth.ui.myzhaocai.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直排列适配器给出的各项，中间那一行是当前项。手指拖动或甩动后，
 * 滚轮停在最近的一项上，再通知 OnWheelScrollListener.onScrollingFinished。
 */
public class WheelView extends View {

	/** 适配器没有项可量时的行高（dp） */
	private static final int DEF_ITEM_HEIGHT_DP = 40;
	/** 停靠到最近一项的动画时长 */
	private static final int SNAP_DURATION = 200;

	/**
	 * When null, the wheel counts as having zero items, and every path that builds item views is
	 * skipped.
	 */
	private WheelViewAdapter viewAdapter;
	/**
	 * Used only to work out the wanted height when the height spec is not EXACTLY.
	 */
	private int visibleItems = 5;
	/**
	 * The row nearest the centre, recomputed as round(position / itemHeight). For example, an
	 * itemHeight of 100 and a position of 170 give 1.7, which rounds to 2.
	 */
	private int currentItem = 0;
	/** 滚过的距离（像素），第 i 项在中间时等于 i * itemHeight */
	private float position = 0;
	/**
	 * A value of 0 means "not measured yet", which makes getItemHeight measure again.
	 */
	private int itemHeight = 0;

	/** 只用来给适配器当 parent，使 inflate 出的项有 LayoutParams */
	private final LinearLayout itemsParent;
	/**
	 * Views are built once per index, with a null convertView, and are never reused for another
	 * index.
	 */
	private final SparseArray<View> itemViews = new SparseArray<View>();

	private final OverScroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	/**
	 * lastTouchY gives the per-event drag delta, and downY is used only for the touch-slop test.
	 */
	private float lastTouchY;
	private float downY;
	/**
	 * Set by startScrolling and cleared by finishScrolling, so each started callback is matched by
	 * at most one finished callback.
	 */
	private boolean isScrollingPerformed;

	/**
	 * Both notification loops iterate over a copy, so a listener can add listeners during a
	 * callback without a ConcurrentModificationException.
	 */
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint linePaint = new Paint();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Dropping the cache and the height makes both be read again from the adapter.
			// setPosition then clamps to the new item count: shrinking from 10 rows to 3 with a
			// height of 100 turns a position of 700 into 200, and currentItem becomes 2.
			itemViews.clear();
			itemHeight = 0;
			setPosition(position);
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsParent = new LinearLayout(context);
		itemsParent.setOrientation(LinearLayout.VERTICAL);
		scroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		linePaint.setColor(Color.parseColor("#d0d0d0"));
		// The divider lines are one dp wide, expressed in pixels.
		linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
	}

	/** 设置同时显示的行数。 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	/** 设置适配器，回到第一项。 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		// The old adapter is unregistered first, so it can no longer call into this wheel.
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		itemViews.clear();
		itemHeight = 0;
		// Stopping the scroller keeps computeScroll from writing an offset from the old data into
		// the new position.
		scroller.forceFinished(true);
		currentItem = 0;
		position = 0;
		requestLayout();
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/** 当前停在中间的项。 */
	public int getCurrentItem() {
		return currentItem;
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int getItemHeight() {
		if (itemHeight > 0) {
			return itemHeight;
		}
		// The height comes from item 0 only, so every row is assumed to be as tall as the first.
		View first = getItemsCount() > 0 ? getItemView(0) : null;
		if (first != null) {
			// Once laid out, the first item is measured at the wheel's width so that wrapped text
			// gives the real height.
			int widthSpec = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			first.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = first.getMeasuredHeight();
		}
		if (itemHeight <= 0) {
			// Fallback of 40 dp, rounded to the nearest pixel. For example, at a density of 2.75
			// the value is 110 + 0.5, which gives 110.
			itemHeight = (int) (DEF_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
		}
		return itemHeight;
	}

	private View getItemView(int index) {
		View view = itemViews.get(index);
		if (view == null) {
			// Assumes viewAdapter is not null; every caller checks first that the item count is
			// above zero. Null views are not cached, so they are asked for again on the next call.
			view = viewAdapter.getItem(index, null, itemsParent);
			if (view != null) {
				itemViews.put(index, view);
			}
		}
		return view;
	}

	private float getMaxPosition() {
		// The centre of the last row. With 5 items and a height of 100 this is 400; with 0 or 1
		// items it is 0.
		return Math.max(0, getItemsCount() - 1) * (float) getItemHeight();
	}

	private void setPosition(float newPosition) {
		position = Math.max(0, Math.min(newPosition, getMaxPosition()));
		int count = getItemsCount();
		// Math.min keeps the rounded index within range.
		currentItem = count == 0 ? 0 : Math.min(count - 1, Math.round(position / getItemHeight()));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// A width that is not exact comes from the widest item, which inflates and measures every
		// item.
		if (widthMode != MeasureSpec.EXACTLY) {
			int maxWidth = 0;
			for (int i = 0; i < getItemsCount(); i++) {
				View view = getItemView(i);
				if (view != null) {
					view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
				}
			}
			maxWidth += getPaddingLeft() + getPaddingRight();
			width = widthMode == MeasureSpec.AT_MOST ? Math.min(maxWidth, width) : maxWidth;
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			// For example, an itemHeight of 100, 5 visible rows and padding of 10 + 10 give 520.
			int wanted = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 行高跟宽度有关，宽度变了重新量
		itemHeight = 0;
		// The offset is rebuilt from currentItem rather than scaled, so the wheel lands exactly
		// aligned on the same row.
		position = currentItem * (float) getItemHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int h = getItemHeight();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// The top of the centre row. For example, a height of 520 with 10 + 10 padding and h = 100
		// gives 10 + (500 - 100) / 2 = 210.
		float centerTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - h) / 2f;
		if (count > 0 && width > 0) {
			// Row i is drawn at centerTop + i*h - position. For example, with position 300 and
			// centerTop 210, first = floor(90 / 100) = 0 and last = ceil(610 / 100) = 7, clamped
			// to count - 1.
			int first = Math.max(0, (int) Math.floor((position - centerTop) / h));
			int last = Math.min(count - 1, (int) Math.ceil((position + getHeight() - centerTop) / h));
			for (int i = first; i <= last; i++) {
				View view = getItemView(i);
				if (view == null) {
					continue;
				}
				// The views are not attached to the wheel, so each one is measured and laid out at
				// the origin every frame and then moved into place with translate.
				view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
				view.layout(0, 0, width, h);
				float top = centerTop + i * h - position;
				// 离中间越远越淡
				float distance = Math.abs(top - centerTop) / h;
				// One row away gives 0.65, and two or more rows away hit the 0.3 floor.
				view.setAlpha(Math.max(0.3f, 1f - distance * 0.35f));
				canvas.save();
				canvas.translate(getPaddingLeft(), top);
				view.draw(canvas);
				canvas.restore();
			}
		}
		// 中间一行的上下两条线
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false here means the wheel receives no more events for this gesture.
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastTouchY = y;
			downY = y;
			if (getParent() != null) {
				// Stops scrolling parents from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			// Movement within the slop is thrown away, because lastTouchY keeps being updated;
			// once the slop is crossed, only the delta from the previous event is applied.
			if (!isScrollingPerformed && Math.abs(y - downY) > touchSlop) {
				startScrolling();
			}
			if (isScrollingPerformed) {
				// Moving the finger up (y falling) raises position and brings later items towards
				// the centre.
				setPosition(position + lastTouchY - y);
				invalidate();
			}
			lastTouchY = y;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isScrollingPerformed) {
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				float velocity = velocityTracker.getYVelocity();
				// CANCEL never flings. The velocity is negated because position grows as the
				// finger moves up.
				if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(velocity) > minFlingVelocity) {
					scroller.fling(0, Math.round(position), 0, -Math.round(velocity), 0, 0, 0,
							Math.round(getMaxPosition()));
					invalidate();
				} else {
					snapToItem();
				}
			}
			// A tap that never crossed the slop ends here without any listener callback.
			velocityTracker.recycle();
			velocityTracker = null;
			return true;
		}
		return true;
	}

	private void startScrolling() {
		isScrollingPerformed = true;
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			listener.onScrollingStarted(this);
		}
	}

	/** 停到最近的一项；已经对齐就结束滚动。 */
	private void snapToItem() {
		float target = currentItem * (float) getItemHeight();
		int distance = Math.round(target - position);
		// A gap of less than half a pixel counts as aligned, and position is set exactly onto the
		// row.
		if (distance == 0) {
			position = target;
			finishScrolling();
		} else {
			scroller.startScroll(0, Math.round(position), 0, distance, SNAP_DURATION);
			invalidate();
		}
	}

	private void finishScrolling() {
		invalidate();
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
	}

	@Override
	public void computeScroll() {
		// A fling ends in snapToItem, which starts a snap animation; when that snap ends,
		// snapToItem finds a distance of 0 and calls finishScrolling.
		if (scroller.computeScrollOffset()) {
			setPosition(scroller.getCurrY());
			if (scroller.isFinished()) {
				snapToItem();
			} else {
				postInvalidateOnAnimation();
			}
		}
	}
}
