/*
 * Slides its content out of view or back in by animating its own scroll offset with a Scroller.
 * slideShow and slideHide only store the wanted state and request layout. onMeasure then works out
 * the target offset: the width for a horizontal hide, minus the height for a vertical hide, and
 * zero for either show. If the offset shown, or the end of a running slide, differs from that
 * target, onMeasure starts a slide. computeScroll then applies the animated offset frame by frame.
 */
package com.android.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class SliderLayout extends FrameLayout {
	
	public SliderLayout(Context context) {
		super(context);
		mScroller = new Scroller(context);
	}
	
	public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }
	
	public SliderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
    }
	
	/**
	 * Types 1 and 3 are the show states, which target offset zero; types 2 and 4 are the hide
	 * states that isHide reports.
	 */
	final int TYPE_HORI_SHOW = 1;
	final int TYPE_HORI_HIDE = 2;
	final int TYPE_VERT_SHOW = 3;
	final int TYPE_VERT_HIDE = 4;
	
	Scroller mScroller;
	Rect bounds;
	
	int slideType;
	
	
	public boolean isHide(){
		return slideType == TYPE_HORI_HIDE || slideType == TYPE_VERT_HIDE;
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		int fx,fy;
		fx = fy = 0;
		// A scrollX equal to the width shifts the content one full width to the left, and a
		// scrollY of minus the height shifts it one full height down.
		if(slideType == TYPE_HORI_HIDE){
			fx = w;
		}
		if(slideType == TYPE_VERT_HIDE){
			fy = -h;
		}
		
		int sx,sy;
		// While a slide runs, it is compared by its end point, so repeated layout passes do not
		// restart a slide that already heads to the same target.
		if(mScroller.isFinished()){
			sx = getScrollX();
			sy = getScrollY();
		}else{
			sx = mScroller.getFinalX();
			sy = mScroller.getFinalY();
		}
		
		if(sx != fx || sy != fy){
			startSlide(fx, fy);
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Replaces the default drawing: it paints the background at the measured size, then draws
		// only the children that are VISIBLE, in child order.
		Drawable mBackground = getBackground();
		if(bounds == null){
			bounds = new Rect(0, 0, 0, 0);
		}
		if(mBackground != null){
			int w = getMeasuredWidth();
			int h = getMeasuredHeight();
			bounds.right = w;
			bounds.bottom = h;
			mBackground.setBounds(bounds);
			mBackground.draw(canvas);
		}
		
		final long drawingTime = getDrawingTime();
		int count = getChildCount();
		for(int i = 0;i < count;i++){
			View child = getChildAt(i);
			if(child.getVisibility() != View.VISIBLE) continue;
			drawChild(canvas, child, drawingTime);
		}
	}

	/**
	 * slide to show
	 * @param horizontal
	 */
	public void slideShow(boolean horizontal){
		slideType = horizontal ? TYPE_HORI_SHOW : TYPE_VERT_SHOW;
		requestLayout();
	}
	
	/**
	 * slide to hide
	 * @param horizontal
	 */
	public void slideHide(boolean horizontal){
		slideType = horizontal ? TYPE_HORI_HIDE : TYPE_VERT_HIDE;
		requestLayout();
	}
	
	@Override
	public void computeScroll() {
		// computeScrollOffset stays true while the slide runs; invalidate asks for another frame,
		// which calls this again until the slide ends.
		if(mScroller.computeScrollOffset()){
			int sx = mScroller.getCurrX();
			int sy = mScroller.getCurrY();
			scrollTo(sx, sy);
			invalidate();
		}
	}
	
	void startSlide(int fx,int fy){
		// Stopping first means a new slide always starts from the offset currently on screen.
		mScroller.abortAnimation();
		int sx = getScrollX();
		int sy = getScrollY();
		int differX = Math.abs(fx - sx);
		int differY = Math.abs(fy - sy);
		int differ = Math.max(differX, differY);
		// The duration in milliseconds equals the larger pixel distance, capped at 480: hiding a
		// 300 px wide view horizontally from 0 takes 300 ms, and a 1080 px width takes 480 ms.
		int mTime = Math.min(differ, 480);
		mScroller.startScroll(sx, sy, fx-sx, fy-sy, mTime);
		invalidate();
	}
}
