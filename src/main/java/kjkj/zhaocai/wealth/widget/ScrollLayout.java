/*
 * A vertical LinearLayout that scrolls its own content by drag, fling and scrollByCommand.
 * onMeasure lets children grow without a height limit, adds up their heights to get maxSlide, the
 * largest scroll offset, and animates back into range when that shrinks. onInterceptTouchEvent
 * takes a gesture once it passes the touch slop or lands during an animation. onTouchEvent then
 * drags with scrollTo from anchor positions and, on release, hands the velocity to an OverScroller
 * whose positions computeScroll applies each frame. Both touch methods share the tracked pointer
 * and the anchor fields.
 */
package kjkj.zhaocai.wealth.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.OverScroller;

public class ScrollLayout extends LinearLayout {

	OverScroller mScroller;

	/**
	 * Created on the first touch event and recycled on up or cancel.
	 */
	VelocityTracker ev_tracker;

	/**
	 * Finger Y at the start of the current drag; a move scrolls to slideFromY plus how far the
	 * finger rose from here.
	 */
	float touchFromY;

	int slideFromY;

	/**
	 * Finger driving the drag, kept by id because pointer indices shift as other fingers come and
	 * go.
	 */
	int pointer_id;

	int maxVelocity;

	/**
	 * Largest scroll Y, content height minus view height, never below 0; set in onMeasure.
	 */
	int maxSlide;

	/**
	 * How far a fling may overshoot past 0 or maxSlide before springing back: 160dp.
	 */
	int overLength;

	int mTouchSlop;

	/**
	 * True once the gesture has moved past mTouchSlop or began during an animation; only then do
	 * moves scroll.
	 */
	boolean haveSloped;

	@SuppressLint("NewApi")
	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		intialize(context);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		intialize(context);
	}

	public ScrollLayout(Context context) {
		super(context);
		intialize(context);
	}

	/**
	 * 只能设置为垂直竖向
	 * 
	 * @param orientation
	 */
	@Override
	public void setOrientation(int orientation) {
		// Any requested orientation is replaced by VERTICAL, since measuring and scrolling only
		// handle a vertical stack.
		super.setOrientation(VERTICAL);
	}

	public void intialize(Context context) {
		super.setOrientation(VERTICAL);
		mScroller = new OverScroller(context);
		ViewConfiguration conf = ViewConfiguration.get(context);
		maxVelocity = conf.getScaledMaximumFlingVelocity();
		mTouchSlop = conf.getScaledTouchSlop();

		overLength = (int) (160 * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * length is an absolute target scroll Y, not clamped to 0..maxSlide. The duration is 2 ms per
	 * pixel, capped at 360: going from 100 to 300 gives 400 ms, so 360 ms.
	 */
	public void scrollByCommand(int length) {
		int cur_y = length;
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		int scroll_y = getScrollY();
		int offset_y = cur_y - scroll_y;
		int fixup_duration = Math.abs(offset_y) * 2;
		fixup_duration = Math.min(360, fixup_duration);
		mScroller.startScroll(0, scroll_y, 0, cur_y - scroll_y, fixup_duration);
		invalidate();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view's own size must be fixed so that content height can exceed it.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY
				|| MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			throw new RuntimeException(
					"ScrollLayout width And height must be exactly");
		}
		final int count = getChildCount();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidthMeasureSpec;
		int childHeightMeasureSpec;
		int i;
		View child;
		for (i = 0; i < count; i++) {
			child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();

				// A fixed width is exact; MATCH_PARENT fills the inner width minus margins; other
				// values are UNSPECIFIED with a quarter of the inner width as the hint.
				if (lp.width > 0) {
					childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
							lp.width, MeasureSpec.EXACTLY);
				} else if (lp.width == LayoutParams.MATCH_PARENT) {
					childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width
							- getPaddingLeft() - getPaddingRight()
							- lp.leftMargin - lp.rightMargin,
							MeasureSpec.EXACTLY);
				} else {
					childWidthMeasureSpec = MeasureSpec.makeMeasureSpec((width
							- getPaddingLeft() - getPaddingRight()) >> 2,
							MeasureSpec.UNSPECIFIED);
				}
				if (lp.height > 0) {
					childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
							lp.height, MeasureSpec.EXACTLY);
				} else {
					// 子控件高度不受限
					childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
							(1 << 30) - 1, MeasureSpec.AT_MOST);
				}
				if (child instanceof ListView) {
					Log.i("--", "debug");
				}
				child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
			}
		}
		setMeasuredDimension(width, height);
		// 测量真实高度 用于显示滑动距离
		int measureHeight = getPaddingTop() + getPaddingBottom();
		for (i = 0; i < count; i++) {
			child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				int childHeight = child.getMeasuredHeight();
				measureHeight = measureHeight + lp.topMargin + lp.bottomMargin
						+ childHeight;
			}
		}
		int layoutHeight = getMeasuredHeight();
		// Content shorter than the view gives maxSlide 0, so nothing scrolls; a view of 800 with
		// content of 1200 gives maxSlide 400.
		measureHeight = Math.max(measureHeight, layoutHeight);
		if (maxSlide != measureHeight - layoutHeight) {
			maxSlide = measureHeight - layoutHeight;
			onScrollSizeChanged();
		}
	}

	// 当可滑动范围改变时调用，主要用来结束滚动，或重启滚动。（加宽，或删除控件，均会回调）。
	void onScrollSizeChanged() {
		// Uses the animation's destination if one is running, else the current scroll; if that
		// lies past the new maxSlide, it animates to maxSlide at one ms per pixel, up to 360.
		int cur_y = mScroller.isFinished() ? getScrollY() : mScroller
				.getFinalY();
		if (cur_y > maxSlide) {

			if (!mScroller.isFinished()) {
				mScroller.abortAnimation(); // 取消当前未完成动画
			}
			int scroll_y = getScrollY();
			int fling_offset = Math.abs(maxSlide - scroll_y);
			int fixup_duration = Math.min(fling_offset, 360);
			int offset_y = maxSlide - scroll_y;
			mScroller.startScroll(0, scroll_y, 0, offset_y, fixup_duration);
			invalidate();
		}
	}

	/** 多指操作时候，修正手指索引。 */
	void onSecondaryPointerUp(MotionEvent ev) {
		// Index of the finger that lifted, taken from the action bits.
		final int pointerIdIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		final int secondaryPointerId = ev.getPointerId(pointerIdIndex);

		if (secondaryPointerId == pointer_id) {
			if (ev_tracker != null) {
				ev_tracker.clear();
			}
			// Only indices 0 and 1 are considered; the other finger takes over, and the anchors
			// are reset to it so the content does not jump.
			int newPointerIndex = pointerIdIndex == 0 ? 1 : 0;
			pointer_id = ev.getPointerId(newPointerIndex);
			touchFromY = ev.getY(newPointerIndex);
			slideFromY = getScrollY();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;

		int action = ev.getActionMasked();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			pointer_id = ev.getPointerId(0);
			// A touch during a fling or snap-back is taken at once so that onTouchEvent can stop
			// the animation.
			if (mScroller.isFinished()) {
				slideFromY = getScrollY();
				touchFromY = ev.getY();
			} else {
				intercept = true;
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			final int pointerIndex = ev.findPointerIndex(pointer_id);
			final float moveY = ev.getY(pointerIndex);
			final int diffY = (int) Math.abs(touchFromY - moveY);
			// Past the slop the gesture becomes a scroll: the parent is told not to take it, and
			// the anchors reset here so the slop distance does not show as a jump.
			if (diffY > mTouchSlop) {
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
				intercept = true;
				haveSloped = true;
				slideFromY = getScrollY();
				touchFromY = ev.getY(pointerIndex);
			}
		}
			break;

		case MotionEvent.ACTION_POINTER_UP: {
			onSecondaryPointerUp(ev);
		}
		}

		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (ev_tracker == null) {
			ev_tracker = VelocityTracker.obtain();
		}

		ev_tracker.addMovement(ev);

		int action = ev.getActionMasked();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Catching a moving animation counts as already past the slop, so the next move
			// scrolls straight away.
			if (!mScroller.isFinished()) {
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
				mScroller.abortAnimation(); // 取消未完成动画
				haveSloped = true;
			} else {
				haveSloped = false;
			}
			pointer_id = ev.getPointerId(0);
			slideFromY = getScrollY();
			touchFromY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE: {
			final int pointerIndex = ev.findPointerIndex(pointer_id);
			final float moveY = ev.getY(pointerIndex);
			// Positive when the finger moved up. With anchor scroll 100, touch at 500 and the
			// finger now at 450, this gives scrollTo(0, 150); there is no clamping, so a drag can
			// go past 0 or maxSlide.
			final int diffY = (int) (touchFromY - moveY);

			if (haveSloped) {
				int scrollByY = slideFromY + diffY;
				scrollTo(0, scrollByY);
			} else {
				// Before the slop is passed the parent is already asked not to intercept; once
				// passed, the anchors move here as in onInterceptTouchEvent.
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
				haveSloped = Math.abs(diffY) > mTouchSlop;
				if (haveSloped) {
					slideFromY = getScrollY();
					touchFromY = moveY;
				}
			}
		}
			break;
		case MotionEvent.ACTION_POINTER_UP: {
			onSecondaryPointerUp(ev);
		}
			break;
		case MotionEvent.ACTION_UP: {
			// Velocity in px per second, capped at maxVelocity, and negated because a finger
			// moving up should raise scroll Y.
			ev_tracker.computeCurrentVelocity(1000, maxVelocity);
			int velocity = (int) ev_tracker.getYVelocity();
			ev_tracker.recycle();
			ev_tracker = null;

			int initY = getScrollY();

			// The fling is bounded to 0..maxSlide with overLength of overshoot; the OverScroller
			// springs back into range, which also returns a position dragged past a bound.
			mScroller.fling(0, initY, 0, -velocity, 0, 0, 0, maxSlide, 0,
					overLength);
			invalidate();

		}
			break;
		case MotionEvent.ACTION_CANCEL: {
			// Cancel starts no fling; a position outside 0..maxSlide animates back at one ms per
			// pixel.
			int sy = getScrollY();
			int fy = sy;
			fy = Math.max(0, fy);
			fy = Math.min(fy, maxSlide);

			ev_tracker.recycle();
			ev_tracker = null;
			if (fy != sy) {
				int off_y = fy - sy;
				int duration = Math.abs(off_y);
				mScroller.startScroll(0, sy, 0, off_y, duration);
				invalidate();
			}
		}
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// Keeps invalidating until the scroller finishes, so each frame moves to the next
		// position.
		if (mScroller.computeScrollOffset()) {
			int cx = mScroller.getCurrX();
			int cy = mScroller.getCurrY();
			scrollTo(cx, cy);

			invalidate();
		}
	}
}
