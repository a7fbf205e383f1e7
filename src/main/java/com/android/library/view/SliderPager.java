/*
 * Pages horizontally by measuring every child to the inner size, laying the children side by side,
 * and scrolling the container to position times inner width. slideTopPosition stores the position
 * and requests layout, and onMeasure then jumps or animates to that page. onInterceptTouchEvent
 * takes over a gesture once the tracked finger moves past the touch slop. onTouchEvent then drags
 * the content, and on release motionEventStop picks a page from fling velocity or the nearest page
 * and animates there with the OverScroller. computeScroll steps that animation and notifies the
 * listener when it ends. A VelocityTracker lives from touch down until release.
 */
package com.android.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * a slider view, it will animate when position change
 */

public class SliderPager extends FrameLayout {

	public SliderPager(Context context) {
		this(context, null);
	}
	
	public SliderPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SliderPager(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		scroller = new OverScroller(context);
	}

	int position = 0;
	int pointer_id;
	int slideFromX;
	float touchFromX;
	
	OverScroller scroller;
	PositionListener listener;
	
	public void slideTopPosition(int position){
		this.position = position;
		requestLayout();
	}
	
	public void setPositionListener(PositionListener listener){
		this.listener = listener;
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wMode = MeasureSpec.getMode(widthMeasureSpec);
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		// Both dimensions must be EXACTLY, so wrap_content on either side makes measuring throw.
		if(wMode != MeasureSpec.EXACTLY || hMode != MeasureSpec.EXACTLY){
			throw new RuntimeException("SlilderPager width and height must be exactly");
		}
		
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		
		// Children receive the size without padding, so one page is exactly the inner width, the
		// same width motionEventStop divides by.
		w = w - getPaddingLeft() - getPaddingRight();
		int width = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		h = h - getPaddingTop() - getPaddingBottom();
		int height = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		int count = getChildCount();
		for(int i = 0;i < count;i++){
			getChildAt(i).measure(width, height);
		}
		
		// With an inner width of 300 and position 2, the target offset is 600.
		int destinationX = w * position;
		// When idle, a size change or new position jumps straight to the page; a running animation
		// aimed elsewhere is instead restarted from the current offset toward the new target.
		if(scroller.isFinished()){
			int scrollX = getScrollX();
			if(scrollX != destinationX){
				//skip to destination
				scrollTo(destinationX, 0);
			}
		}else{
			int finalX = scroller.getFinalX();
			if(finalX != destinationX){
				scroller.abortAnimation();
				smoothSlide(destinationX);
			}
		}
	}
	
	private void smoothSlide(int destinationX) {
		int scrollX = getScrollX();
		final int DIFFER_TIME = 360;
		int differ = Math.abs(destinationX - scrollX);
		// Duration equals the pixel distance, capped at 360 ms: a 100 px move takes 100 ms, and
		// any move of 360 px or more takes 360 ms.
		int mDuration = Math.min(differ, DIFFER_TIME);
		scroller.startScroll(scrollX, 0, destinationX - scrollX, 0, mDuration);
		invalidate();
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int mTop = getPaddingTop();
		int mLeft = getPaddingLeft();
		int count = getChildCount();
		// Each child starts where the previous one ended, so child i sits at left padding plus i
		// times the inner width.
		for(int i=0;i < count;i++){
			View child = getChildAt(i);
			child.layout(mLeft, mTop, mLeft + child.getMeasuredWidth(), mTop + child.getMeasuredHeight());
			mLeft += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(ev.getActionMasked() == MotionEvent.ACTION_DOWN){
			// A new gesture resets the slop state and tracking; once a later move exceeds the
			// slop, this returns true and the rest of the gesture goes to onTouchEvent.
			mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			haveSloped = false;
			startTouch(ev);
		}else if(ev.getActionMasked() == MotionEvent.ACTION_MOVE){
			int index = ev.findPointerIndex(pointer_id);
			// If the tracked pointer is not in the event, the index is -1 and the gesture is not
			// taken.
			haveSloped = index >= 0 && Math.abs(ev.getX(index) - touchFromX) > mTouchSlop;
		}
		if(mTracker != null) mTracker.addMovement(ev);
		return haveSloped;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch(ev.getActionMasked()){
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			int index = ev.findPointerIndex(pointer_id);
			// Offset is the scroll at touch start plus the finger travel reversed: moving left 50
			// px from a start scroll of 300 gives 350.
			if(index >= 0) scrollTo(slideFromX + (int) (touchFromX - ev.getX(index)), 0);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release with no tracker (no down seen) is just consumed.
			if(mTracker == null) return true;
			mTracker.addMovement(ev);
			motionEventStop();
			return true;
		}
		if(mTracker != null) mTracker.addMovement(ev);
		return true;
	}

	private void startTouch(MotionEvent ev) {
		scroller.abortAnimation();
		pointer_id = ev.getPointerId(0);
		touchFromX = ev.getX();
		slideFromX = getScrollX();
		if(mTracker != null) mTracker.recycle();
		mTracker = VelocityTracker.obtain();
	}

	void onSecondaryPointerUp(MotionEvent ev) {
		// When the tracked finger lifts, tracking moves to the other pointer (index 1 if 0 lifted,
		// else 0), and the drag baseline restarts at the current scroll so the content does not
		// jump.
		int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int pointerId = ev.getPointerId(pointerIndex);
		if(pointerId == pointer_id){
			if(mTracker != null) mTracker.clear();
			int mIndex = pointerIndex == 0 ? 1 : 0;
			pointer_id = ev.getPointerId(mIndex);
			touchFromX = ev.getX(mIndex);
			slideFromX = getScrollX();
		}
	}

	void motionEventStop() {
		
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		ViewConfiguration conf = ViewConfiguration.get(getContext());
		int mMaxVelocity = conf.getScaledMaximumFlingVelocity();
		int mMinVelocity = conf.getScaledMinimumFlingVelocity();
		
		// Velocity is in pixels per second, capped at the system's maximum fling velocity.
		mTracker.computeCurrentVelocity(1000, mMaxVelocity);
		float nowVelocity = mTracker.getXVelocity();
		mTracker.recycle();
		mTracker = null;
		
		int scrollX = getScrollX();
		int mPosition;
		// A fast fling moves one page in the fling direction unless the content is still more than
		// half a page on the other side. For example, with width 300, position 1, scrollX 320 and
		// velocity -2000, 320 > 150, so the pager goes to page 2.
		if(Math.abs(nowVelocity) > mMinVelocity){
			//fling
			if(nowVelocity < 0){
				if(scrollX > width * position - width/2){
					mPosition = position + 1;
				}else{
					mPosition = position;
				}
			}else{
				if(scrollX < width * position + width/2){
					mPosition = position - 1;
				}else{
					mPosition = position;
				}
			}
		}else{
			// A slow release rounds to the nearest page: scrollX 460 with width 300 gives
			// (460+150)/300 = 2.
			mPosition = (scrollX + width/2) / width;
		}
		int count = getChildCount();
		// Clamped to 0 through count-1; with no children the min leaves -1.
		mPosition = Math.max(0, mPosition);
		mPosition = Math.min(mPosition, count - 1);
		int destinationX = mPosition * width;
		position = mPosition;
		smoothSlide(destinationX);
	}

	VelocityTracker mTracker;
	int mTouchSlop;
	boolean haveSloped;

	@Override
	public void computeScroll() {
		if(scroller.computeScrollOffset()){
			int sx = scroller.getCurrX();
			scrollTo(sx, 0);
			invalidate();
			// Only the animated moves report a position; the jumps made in onMeasure do not call
			// the listener.
			if(scroller.isFinished() && listener != null){
				listener.onPositionChange(position);
			}
		}
	}

	public interface PositionListener{
		
		public void onPositionChange(int position);
	
	}
	
}
