/*
 * Runs a vertical-only LinearLayout that scrolls its own content with drag and fling, driven by an
 * OverScroller. onMeasure requires exact dimensions and measures the children with unbounded
 * height. It then sets maxSlide to the content height minus the view height and, when that
 * changes, pulls an overshooting scroll back. The intercept and touch handlers share the anchor
 * pair touchFromY/slideFromY and the tracked pointer id. A drag maps finger travel directly onto
 * scrollY, release flings within 0..maxSlide, and computeScroll applies the scroller position each
 * frame.
 */
package com.android.library.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.OverScroller;

public class ScrollLayout extends LinearLayout{

	public ScrollLayout(Context context) {
		super(context);
		intialize(context);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		intialize(context);
	}

	@SuppressLint("NewApi")
	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		intialize(context);
	}
	
	@SuppressWarnings("deprecation")
	public void setOrientation(int orientation){
		super.setOrientation(VERTICAL);
	}

	int maxVelocity,mTouchSlop;
	int overLength;
	
	@SuppressWarnings("deprecation")
	public void intialize(Context cx){
		super.setOrientation(VERTICAL);
		mScroller = new OverScroller(cx);
		ViewConfiguration configuration = ViewConfiguration.get(cx);
		maxVelocity = configuration.getScaledMaximumFlingVelocity();
		mTouchSlop = configuration.getScaledTouchSlop();
		DisplayMetrics metric = cx.getResources().getDisplayMetrics();
		// Sets a 60dp overscroll distance that flings may pass beyond either end before springing
		// back.
		this.overLength = (int) (metric.density*60);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// Throws for wrap_content or any other non-exact size, because the scroll range is
		// computed from the fixed view height.
		if(widthMode!=MeasureSpec.EXACTLY||heightMode!=MeasureSpec.EXACTLY){
			throw new RuntimeException("ScrollLayout width And height must be exactly");
		}
		int count = getChildCount();
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		for(int i=0;i<count;i++){
			View child = getChildAt(i);
			if(child.getVisibility()==View.GONE){
			}else{
				LayoutParams params = (LayoutParams) child.getLayoutParams();
				int childWidthSpec,childHeightSpec;
				// A positive width is used exactly, MATCH_PARENT becomes the inner width, and
				// anything else is unbounded. Height is exact only when positive and otherwise
				// unbounded, so content can be taller than the view.
				if(params.width>0){
					childWidthSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
				}
				else if(params.width == LayoutParams.MATCH_PARENT){
					childWidthSpec = MeasureSpec.makeMeasureSpec(widthSize-this.getPaddingLeft()-this.getPaddingRight(), MeasureSpec.EXACTLY);
				}
				else{
					childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				}
				if(params.height>0){
					childHeightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
				}
				else{
					childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				}
				child.measure(childWidthSpec, childHeightSpec);
			}
		}
		this.setMeasuredDimension(widthSize, heightSize);
		int height = 0;
		// Content height is the padding plus each visible child's height and vertical margins. It
		// is never less than the view height, so maxSlide is never negative. Example: view 800 and
		// content 1200 give maxSlide 400.
		height += getPaddingTop() + getPaddingBottom();
		for(int i=0;i<count;i++){
			View child = getChildAt(i);
			if(child.getVisibility()==View.GONE){
			}
			else{
				LayoutParams params = (LayoutParams) child.getLayoutParams();
				int measuredHeight = child.getMeasuredHeight();
				height +=params.topMargin+params.bottomMargin+measuredHeight;
			}
		}
		int physicalHeight = getMeasuredHeight();
		height = Math.max(height, physicalHeight);
		if(this.maxSlide != height-physicalHeight){
			maxSlide = height-physicalHeight;
			onScrollSizeChanged();
		}
	}
	
	void onScrollSizeChanged(){
		// Uses the animation's end point while running, so a fling headed past a shrunken range is
		// also caught.
		int currentY = (mScroller.isFinished())?getScrollY():mScroller.getFinalY();
		if(currentY>maxSlide){
			if(!mScroller.isFinished()){
				mScroller.abortAnimation();
			}
			currentY = getScrollY();
			int diffY = Math.abs(maxSlide-currentY);
			// Duration is the distance in pixels, capped at 360 ms. Example: scrollY 500 with
			// maxSlide 400 scrolls -100 over 100 ms.
			mScroller.startScroll(0, currentY, 0, maxSlide-currentY, Math.min(diffY, 360));
			invalidate();
		}
	}
	
	OverScroller mScroller;
	int maxSlide;
	float touchFromY;
	int slideFromY;
	/**
	 * Becomes true once a drag has passed the touch slop, or when a touch interrupted a running
	 * animation. While true, moves scroll the content.
	 */
	boolean haveSloped;
	
	/**
	 * When the tracked pointer lifts, tracking switches to the other of the first two pointers.
	 * The anchors are reset to it, so the content does not jump, and the tracker is cleared so the
	 * old pointer's motion does not skew the fling.
	 */
	void onSecondaryPointerUp(MotionEvent ev) {
	    final int _pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	    final int _pointerId = ev.getPointerId(_pointerIndex);
	    if (_pointerId == pointer_id) {
	        // This was our active pointer going up. Choose a new
	        // active pointer and adjust accordingly.
	    	if(ev_tracker!=null){
        		ev_tracker.clear();
	    	}
	        final int newPointerIndex = _pointerIndex == 0 ? 1 : 0;
	        pointer_id = ev.getPointerId(newPointerIndex);
	        touchFromY = ev.getY(newPointerIndex);
	        slideFromY = getScrollY();
	    }
	}
	
	int pointer_id;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean r = false;
		int action = ev.getActionMasked();
		switch(action){
		case MotionEvent.ACTION_DOWN:
			pointer_id = ev.getPointerId(0);
			// Takes the gesture at once if content is still animating, so the touch can stop it.
			if(!mScroller.isFinished()){
				r = true;
			}
			else{
				r = false;
				slideFromY = getScrollY();
				touchFromY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int id = ev.findPointerIndex(pointer_id);
			int slx = (int) Math.abs(touchFromY-ev.getY(id));
			// Vertical travel beyond the slop claims the gesture and re-anchors at this point.
			if(slx > mTouchSlop){
				ViewParent parent = getParent();
				if(parent!=null){
					parent.requestDisallowInterceptTouchEvent(true);
				}
				r = true;
				haveSloped = true;
				slideFromY = getScrollY();
				touchFromY = ev.getY(id);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(ev);
			break;
		}
		return r;
	}
	
	VelocityTracker ev_tracker;
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Created lazily and released on UP, so each gesture gets a fresh tracker.
		if(ev_tracker == null){
			ev_tracker = VelocityTracker.obtain();
		}
		ev_tracker.addMovement(ev);
		int action = ev.getActionMasked();
		switch(action){
		
		case MotionEvent.ACTION_DOWN:
			if(!mScroller.isFinished()){
				ViewParent parent = getParent();
				if(parent!=null){
					parent.requestDisallowInterceptTouchEvent(true);
				}
				mScroller.abortAnimation();
				// Touching during an animation stops it and treats the touch as an active drag.
				haveSloped = true;
			}
			else{
				haveSloped = false;
			}
			pointer_id = ev.getPointerId(0);
			slideFromY = getScrollY();
			touchFromY = ev.getY();
			break;
			
		case MotionEvent.ACTION_MOVE:
			int id = ev.findPointerIndex(pointer_id);
			int diffY = (int) (touchFromY - ev.getY(id));
			if(haveSloped){
				// The new scroll is the anchor plus upward finger travel. It is not clamped while
				// dragging.
				int finalY = slideFromY + diffY;
				scrollTo(0, finalY);
			}
			else{
				ViewParent parent = getParent();
				if(parent!=null){
					parent.requestDisallowInterceptTouchEvent(true);
				}
				haveSloped = Math.abs(diffY)>mTouchSlop;
				if(haveSloped){
					slideFromY = getScrollY();
					touchFromY = ev.getY(id);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(ev);
			break;
		case MotionEvent.ACTION_UP :
			// Gives pixels per second, capped at the system maximum fling velocity.
			ev_tracker.computeCurrentVelocity(1000,maxVelocity);
			int velocity = (int) ev_tracker.getYVelocity();
			ev_tracker.recycle();
			ev_tracker = null;
			// The velocity is negated because a downward finger (positive velocity) must reduce
			// scrollY. The fling stays within 0..maxSlide, with up to overLength of overscroll
			// that springs back.
			mScroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, maxSlide, 0, overLength);
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL :
			int sy = getScrollY();
			int fy = sy;
			// Clamps the scroll into 0..maxSlide and animates back, taking one millisecond per
			// pixel.
			fy = Math.max(0, fy);
			fy = Math.min(fy, maxSlide);
			ev_tracker.recycle();
			ev_tracker = null;
			if(fy!=sy){
				int dy = Math.abs(fy-sy);
				mScroller.startScroll(0, sy, 0, fy-sy, dy);
				invalidate();
			}
			break;
		}
		return true;
	}
	
	@Override
	public void computeScroll() {
		// Applies the scroller's position and redraws until the scroller finishes.
		if(mScroller.computeScrollOffset()){
			int currentX = mScroller.getCurrX();
			int currentY = mScroller.getCurrY();
			scrollTo(currentX, currentY);
			invalidate();
		}
	}
	
}
