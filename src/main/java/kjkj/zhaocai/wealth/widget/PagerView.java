/*
 * Horizontal pager that lays adapter pages side by side, one measured width apart, and moves
 * between them by scrolling the group itself. freshAfaterChange keeps the target page and its
 * neighbours attached and records each view's index as a String in indexs. Unless isFixed is set,
 * it hands the other pages back to the adapter. Touch handling detects a horizontal drag past the
 * slop, follows the finger, and on release picks the previous, same or next page from velocity and
 * offset. onMeasure rebuilds pages when the adapter count and current index disagree, then
 * animates to the current page, and scrollTo reports each offset to PagePlace.
 */
package kjkj.zhaocai.wealth.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kjkj.zhaocai.wealth.R;

public class PagerView extends ViewGroup {

	/**
	 * Maps each attached page view to its page index as a decimal string; onLayout, destroyHistory
	 * and freshAfaterChange parse it back with Integer.valueOf.
	 */
	HashMap<View, String> indexs;
	/**
	 * Index of the shown page, or -1 when no page has been built.
	 */
	int current;

	/**
	 * Scratch list that collects views to drop, so indexs is not modified while its key set is
	 * being iterated.
	 */
	List<View> recycle;

	PageAdapter adapter;
	PagePlace pagePlace;

	Scroller scroller;
	VelocityTracker tracker;

	PositionListener listener;

	float motionStartX;
	float motionStartY;
	/**
	 * Scroll offset at the start of a drag; the finger's travel is added to it on each move.
	 */
	int startScrollX;

	/**
	 * System minimum fling velocity in pixels per second, compared with the tracker velocity
	 * computed in units of 1000.
	 */
	float fling_speed;
	int sloupLength;

	// 判断翻页时额外允许的滑动距离（20dp）
	int extraLength;

	/**
	 * Becomes true once the current gesture is a horizontal drag; every ACTION_DOWN clears it in
	 * dispatchTouchEvent.
	 */
	boolean ifScrollable;
	boolean allowRebound;
	// 为 true 时不回收移出相邻范围的页面
	boolean isFixed;

	public PagerView(Context c) {
		this(c, null);
	}

	public PagerView(Context c, AttributeSet attr) {
		this(c, attr, 0);
	}

	public PagerView(Context c, AttributeSet attr, int defcode) {
		super(c, attr, defcode);
		TypedArray tp = c.obtainStyledAttributes(attr, R.styleable.PagerView);
		isFixed = tp.getBoolean(0, false);
		tp.recycle();

		current = -1;
		scroller = new Scroller(c);
		indexs = new HashMap<View, String>();

		Resources rs = c.getResources();
		DisplayMetrics dm = rs.getDisplayMetrics();
		extraLength = (int) (20 * dm.density);

		ViewConfiguration configuration = ViewConfiguration.get(c);
		fling_speed = configuration.getScaledMinimumFlingVelocity();
		sloupLength = configuration.getScaledTouchSlop();

		recycle = new ArrayList<View>();

	}

	public void moveToPosition(int index) {
		int listsize = getListCount();
		// With an empty adapter the clamp yields -1.
		index = Math.min(listsize - 1, Math.max(0, index));
		freshAfaterChange(index);
	}

	public void setPlaceView(PagePlace p) {
		pagePlace = p;
		if (pagePlace != null) {
			int listsize = getListCount();
			pagePlace.setPageSize(listsize);
		}
	}

	public void setPositionListener(PositionListener listener) {
		this.listener = listener;
	}

	public void setAdapter(PageAdapter adapter) {
		// Old views go back to the old adapter before it is replaced; current becomes -1, so the
		// layout pass that follows rebuilds pages.
		destroyHistory();
		this.adapter = adapter;
		if (this.adapter != null) {
			requestLayout();
		}

		if (pagePlace != null) {
			int listsize = getListCount();
			pagePlace.setPageSize(listsize);
		}

	}

	void invokeScrollFunction() {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		int width = getMeasuredWidth();
		int scrollX = getScrollX();
		int target = width * Math.max(0, current);
		int distance = Math.abs(target - scrollX);
		// Duration in ms equals the pixel distance, capped at 300, but jumps longer than one page
		// take 10 ms: with width 1080, distance 580 gives 300, distance 2000 gives 10.
		int durtion = distance > width ? 10 : distance;
		durtion = Math.min(durtion, 300);
		scroller.startScroll(scrollX, 0, target - scrollX, 0, durtion);
		invalidate();
	}

	/**
	 * True when the scroll offset differs from the one that shows the current page (0 when none is
	 * shown).
	 */
	boolean ifScrollOnMeaure() {
		int scrollX = 0;
		if (current == -1) {
			scrollX = 0;
		} else {
			int width = getMeasuredWidth();
			scrollX = width * current;
		}
		if (scroller.isFinished()) {
			scroller.abortAnimation();
		}
		int nowScrollX = getScrollX();
		return nowScrollX != scrollX;
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet a) {
		return new LayoutParams(getContext(), a);
	}

	/**
	 * Carries margins so measureChildWithMargins can read them; checkLayoutParams accepts only
	 * this type.
	 */
	public static class LayoutParams extends MarginLayoutParams {

		public LayoutParams(Context c, AttributeSet attr) {
			super(c, attr);
		}

		public LayoutParams(int w, int h) {
			super(w, h);
		}

	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	public int getListCount() {
		return adapter != null ? adapter.pageSize() : 0;
	}

	@Override
	protected void onMeasure(int w, int h) {
		// For example, if the adapter shrinks from 5 pages to 3 while current is 4, the pages are
		// rebuilt around page 2.
		if (ifFreshOnMeasure()) {
			destroyHistory();
			int c = current;
			int listsize = getListCount();
			c = Math.max(0, c);
			c = Math.min(c, listsize - 1);
			// destroyHistory left current at -1, so any c of 0 or more counts as a change and
			// builds pages.
			freshAfaterChange(c);
		}
		int widthSize = 0;
		int heightSize = 0;
		int childCounts = getChildCount();
		for (int i = 0; i < childCounts; i++) {
			View child = getChildAt(i);
			measureChildWithMargins(child, w, 0, h, 0);
			widthSize = Math.max(widthSize, child.getMeasuredWidth());
			heightSize = Math.max(heightSize, child.getMeasuredHeight());
		}
		int mPaddingLeft = getPaddingLeft();
		int mPaddingRight = getPaddingRight();
		int mPaddingTop = getPaddingTop();
		int mPaddingBottom = getPaddingBottom();
		widthSize += mPaddingLeft + mPaddingRight;
		heightSize += mPaddingTop + mPaddingBottom;

		Drawable background = getBackground();
		if (background != null) {
			widthSize = Math.max(widthSize, background.getMinimumWidth());
			heightSize = Math.max(heightSize, background.getMinimumHeight());
		}
		widthSize = resolveSize(widthSize, w);
		heightSize = resolveSize(heightSize, h);

		setMeasuredDimension(widthSize, heightSize);

		// Runs after setMeasuredDimension because the target offset depends on the new measured
		// width.
		if (ifScrollOnMeaure()) {
			invokeScrollFunction();
		}
	}

	@Override
	protected void onLayout(boolean change, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int childCounts = getChildCount();
		for (int i = 0; i < childCounts; i++) {
			View child = getChildAt(i);
			// Page i occupies i*width to (i+1)*width, so a scroll offset of i*width shows it;
			// children missing from indexs are not laid out.
			if (indexs.containsKey(child)) {
				String value = indexs.get(child);
				int index = Integer.valueOf(value);
				child.layout(index * width, 0, (index + 1) * width, height);
			}
		}
	}

	@Override
	public void computeScroll() {
		// Each animation frame goes through the scrollTo override, which also moves the indicator.
		if (scroller.computeScrollOffset()) {
			int currX = scroller.getCurrX();
			scrollTo(currX, 0);
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		int action = e.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			ifScrollable = false;
		}
		return super.dispatchTouchEvent(e);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		boolean v = false;
		if (adapter != null && adapter.pageSize() != 0) {
			int action = e.getAction();
			ViewParent parent = getParent();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
				// An unfinished animation is intercepted at once, so a touch can catch a moving
				// page.
				v = !scroller.isFinished() ? true : false;
				startScrollX = getScrollX();
				motionStartX = e.getX();
				motionStartY = e.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// The cast truncates fractions of a pixel before the slop comparison.
				float xDiff = (int) Math.abs(e.getX() - motionStartX);
				float yDiff = (int) Math.abs(e.getY() - motionStartY);
				v = xDiff > sloupLength ? true : false;
				if (v) {
					tracker = VelocityTracker.obtain();
					tracker.addMovement(e);
					// Rebasing the start point to the crossing point keeps the page from jumping
					// by the slop distance.
					motionStartX = e.getX();
					ifScrollable = true;
				} else if (yDiff > sloupLength) {
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(false);
					}
				}
				break;
			}

		}
		return v;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean v = false;
		// Every event is consumed whenever the adapter has pages.
		if (adapter != null && adapter.pageSize() > 0) {
			int action = e.getAction();
			ViewParent parent = getParent();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Catching a running animation stops it and drags from the frozen offset;
				// otherwise startScrollX keeps the value recorded in onInterceptTouchEvent.
				ifScrollable = !scroller.isFinished() ? true : false;
				if (ifScrollable) {
					scroller.abortAnimation();
					startScrollX = getScrollX();
				}
				motionStartX = e.getX();
				motionStartY = e.getY();
				tracker = VelocityTracker.obtain();
				tracker.addMovement(e);
				break;
			case MotionEvent.ACTION_MOVE:
				float xDiff = motionStartX - e.getX();
				float yDiff = motionStartY - e.getY();
				if (ifScrollable) {
					int scrollX = getScrollX();
					int deltaX = (int) xDiff;
					// Moving the finger 100 px left from offset 1080 scrolls to 1180.
					int moveX = startScrollX + deltaX;
					scrollTo(moveX, 0);
				} else {
					if (Math.abs(xDiff) > sloupLength) {
						ifScrollable = true;
						motionStartX = e.getX();
					} else if (Math.abs(yDiff) > sloupLength) {
						parent.requestDisallowInterceptTouchEvent(false);
					}
				}
				tracker.addMovement(e);
				break;
			case MotionEvent.ACTION_UP:
				if (ifScrollable) {
					tracker.computeCurrentVelocity(1000);
					float vel = tracker.getXVelocity();
					// Fast releases and slow releases use different flip thresholds.
					if (Math.abs(vel) >= fling_speed) {
						onFlingMovement(vel);
					} else {
						onSloupMovement(vel);
					}
				}
				tracker.recycle();
				break;
			case MotionEvent.ACTION_CANCEL:
				tracker.recycle();
				break;
			}
			v = true;
		}
		return v;
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		int pageCount = getListCount();
		int completer = getMeasuredWidth();
		if (completer > 0 && pageCount > 0) {
			if (pagePlace != null) {
				// With width 1080, 4 pages and x 2160, pagemove is 0.5.
				float pagemove = (float) x / (completer * pageCount);
				pagePlace.setPageMove(pagemove);
			}
		}
	}

	/**
	 * True when pages must be rebuilt: the adapter has pages but none is shown or current is past
	 * the end, or there are no pages but current is set.
	 */
	boolean ifFreshOnMeasure() {
		boolean v = false;
		if (adapter != null) {
			if (adapter.pageSize() > 0) {
				if (current == -1 || current >= adapter.pageSize()) {
					v = true;
				} else {
					v = false;
				}
			} else {
				v = current >= 0 ? true : false;
			}
		} else {
			v = current >= 0 ? true : false;
		}
		return v;
	}

	void destroyHistory() {
		// Children are detached first; each tracked view is then returned to the adapter with its
		// index.
		removeAllViews();
		Set<Map.Entry<View, String>> entrys = indexs.entrySet();
		for (Iterator<Map.Entry<View, String>> iterator = entrys.iterator(); iterator
				.hasNext();) {
			Map.Entry<View, String> entry = iterator.next();
			View view = entry.getKey();
			int position = Integer.valueOf(entry.getValue());
			removeViewInLayout(view);
			if (adapter != null) {
				adapter.recycle(position, view);
			}
		}
		indexs.clear();
		current = -1;
	}

	/**
	 * A fast release goes back for positive velocity (finger moving right) unless scrollX is more
	 * than extraLength past the current page start, and forward for negative velocity unless it is
	 * more than extraLength before it. With tar 2160 and extraLength 60, a rightward fling from
	 * 2200 targets the previous page; from 2240 it stays.
	 */
	void onFlingMovement(float vel) {
		int target = current;
		int current = this.current;
		int width = getMeasuredWidth();
		int tar = current * width;
		int scrollX = getScrollX();
		boolean flipPrivous = vel > 0 && scrollX - extraLength <= tar;
		if (flipPrivous) {
			target = current - 1;
		}
		boolean flipNext = vel < 0 && scrollX + extraLength >= tar;
		if (flipNext) {
			target = current + 1;
		}
		target = Math.min(adapter.pageSize() - 1, target);
		target = Math.max(0, target);
		freshAfaterChange(target);
	}

	/**
	 * A slow release flips only if the drag has gone at least extraLength past the page start in
	 * the direction of motion: with tar 2160 and extraLength 60, positive velocity at 2100 goes
	 * back a page, at 2120 it snaps back. Zero velocity never flips.
	 */
	void onSloupMovement(float vel) {
		int target = current;
		int current = this.current;
		int width = getMeasuredWidth();
		int tar = current * width;
		int scrollX = getScrollX();
		boolean flipPrivous = vel > 0 && scrollX + extraLength <= tar;
		if (flipPrivous) {
			target = current - 1;
		}
		boolean flipNext = vel < 0 && scrollX - extraLength >= tar;
		if (flipNext) {
			target = current + 1;
		}
		target = Math.min(adapter.pageSize() - 1, target);
		target = Math.max(0, target);
		freshAfaterChange(target);
	}

	void freshAfaterChange(int target) {
		if (current != target) {
			if (listener != null) {
				listener.onPositionChange(target);
			}
			int size = adapter.pageSize();
			int min = target - 1 >= 0 ? target - 1 : 0;
			// The window is target±1, clamped: with 5 pages, target 0 keeps 0..1 and target 4
			// keeps 3..4.
			int max = target + 1 < size ? target + 1 : size - 1;
			if (!isFixed) {
				Set<View> views = indexs.keySet();
				for (Iterator<View> iterator = views.iterator(); iterator
						.hasNext();) {
					View view = iterator.next();
					String index = indexs.get(view);
					int indexOfT = Integer.valueOf(index);
					boolean ifInner = indexOfT >= min && indexOfT <= max;
					if (!ifInner) {
						recycle.add(view);
					}
				}
				for (Iterator<View> iterator = recycle.iterator(); iterator
						.hasNext();) {
					View view = iterator.next();
					String index = indexs.remove(view);
					int indexOfT = Integer.valueOf(index);
					removeViewInLayout(view);
					if (adapter != null) {
						adapter.recycle(indexOfT, view);
					}
				}
				recycle.clear();
			}

			for (int i = min; i <= max; i++) {
				String valueOfKey = String.valueOf(i);
				// containsValue scans the whole map, which holds only a few entries.
				if (!indexs.containsValue(valueOfKey)) {
					int childCounts = getChildCount();
					View view = adapter.getPage(i, null);
					LayoutParams l = new LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					indexs.put(view, String.valueOf(i));
					// addViewInLayout avoids a layout request per added page; the single
					// requestLayout below covers them all.
					addViewInLayout(view, childCounts, l);
				}
			}

			current = target;
		}
		// Runs even without a change, so onMeasure can animate back to the current page after a
		// drag that did not flip.
		requestLayout();
	}

	/**
	 * getPage is called here with null as its second argument; recycle receives each detached view
	 * with its index.
	 */
	public static interface PageAdapter {

		int pageSize();

		View getPage(int i, View change);

		void recycle(int i, View c);
	}

	/**
	 * Receives the new index before pages are updated and before current changes.
	 */
	public static interface PositionListener {
		void onPositionChange(int p);
	}

}
