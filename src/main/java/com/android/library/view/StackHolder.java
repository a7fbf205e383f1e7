/*
 * Holds one page that is either in front at scroll 0 or placed behind at a scroll of one width,
 * which moves its content out to the left. goFront and goAfter flip showView, store the duration
 * and request layout. onMeasure then starts slideToDesti when the shown or pending offset differs,
 * and onLayout snaps or retargets after a size change. When the first styleable attribute enables
 * display3D, dispatchDraw tilts the canvas about the X axis with a Camera during a slide. Children
 * whose class name contains "UnityPlayer" are skipped while the slide is under way.
 */
package com.android.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.android.library.R;

public class StackHolder extends FrameLayout {

	public StackHolder(Context context) {
		this(context, null);
	}
	
	public StackHolder(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public StackHolder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StackHolder);
		display3D = ta.getBoolean(0, false);
		ta.recycle();
		mCamera = new Camera();
		mMatrix = new Matrix();
		mValues = new float[9];
		mScroller = new Scroller(context);
		showView = false;
	}

	boolean display3D;
	boolean showView;
	boolean showAnim;
	int animTime;
	
	Camera mCamera;
	Matrix mMatrix;
	float[] mValues;
	Scroller mScroller;
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		if(display3D){
			int mMove = getScrollX();
			mMove = Math.abs(mMove);
			int w = getMeasuredWidth();
			int h = getMeasuredHeight();
			// The tilt applies only mid-slide, while the absolute offset is strictly between 0 and
			// the width.
			if(mMove > 0 && mMove < w){
				float angle = 0;
				// The angle grows linearly to -90 over the first half of the move: width 400 and
				// move 100 gives -45, and from 200 on it stays -90. Showing flips the sign.
				if(mMove >= w/2){
					angle = -90;
				}else{
					angle = (float) (-180 * mMove) / w;
				}
				if(showView) angle = -angle;
				mCamera.save();
				mCamera.rotateX(angle);
				int halfW = w / 2;
				int halfH = h / 2;
				// Pre- and post-translating by half the size makes the rotation pivot on the
				// view's centre instead of its top-left corner.
				mCamera.getMatrix(mMatrix);
				mMatrix.preTranslate(-halfW, -halfH);
				mMatrix.postTranslate(halfW, halfH);
				mMatrix.getValues(mValues);
				float scale;
				// The scale factor is read from the perspective entry of the centred matrix, and
				// the matrix is then rebuilt with that scale added.
				if(angle < 0){
					scale = mValues[Matrix.MPERSP_2];
				}else{
					scale = 2 * (1 - mValues[Matrix.MPERSP_2]);
				}
				mCamera.getMatrix(mMatrix);
				mMatrix.postScale(scale, scale);
				mMatrix.preTranslate(-halfW, -halfH);
				mMatrix.postTranslate(halfW, halfH);
				mCamera.restore();
				canvas.setMatrix(mMatrix);
			}
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean isDrawn;
		// Matched by class name text, so any child class whose name contains that word is hidden
		// mid-slide.
		if(child.getClass().getName().contains("UnityPlayer")){
			//only unity
			int mMove = getScrollX();
			mMove = Math.abs(mMove);
			int w = getMeasuredWidth();
			if(mMove > 0 && mMove < w){
				isDrawn = false;
			}else{
				isDrawn = super.drawChild(canvas, child, drawingTime);
			}
		}else{
			isDrawn = super.drawChild(canvas, child, drawingTime);
		}
		return isDrawn;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth();
		boolean needSlide = false;
		// The target is 0 when shown and the width when behind.
		int desti = showView ? 0 : w;
		if(mScroller.isFinished()){
			if(getScrollX() != desti) needSlide = true;
		}else{
			if(mScroller.getFinalX() != desti) needSlide = true;
		}
		if(needSlide) {
			slideToDesti();
		}
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// After a size change, a running slide keeps going but ends at the new target, while an
		// idle holder jumps straight there.
		if(changed){
			int desti = showView ? 0 : getMeasuredWidth();
			if(!mScroller.isFinished()){
				mScroller.setFinalX(desti);
			}else{
				scrollTo(desti, 0);
			}
		}
	}

	public void goAfter(int time){
		if(showView){
			animTime = time;
			showView = false;
			showAnim = true;
			requestLayout();
		}
	}
	
	public void goFront(int time){
		if(!showView){
			animTime = time;
			showView = true;
			showAnim = true;
			requestLayout();
		}
	}
	
	public boolean viewIsShow(){
		return showView;
	}
	
	void slideToDesti() {
		if(!mScroller.isFinished()){
			mScroller.abortAnimation();
		}
		int w = getMeasuredWidth();
		// Showing always animates from minus one width, entering from the right, to 0; hiding
		// animates from 0 to one width. Neither starts from the current offset.
		int fx = showView ? -w : 0;
		int dx = showView ? 0 : w;
		// It animates only for a positive time with a pending goFront or goAfter; clearing
		// showAnim makes later layout passes jump instead.
		if(animTime > 0 && showAnim){
			mScroller.startScroll(fx, 0, dx-fx, 0, animTime);
			invalidate();
			showAnim = false;
		}else{
			scrollTo(dx, 0);
		}
	}

	@Override
	public void computeScroll() {
		if(mScroller.computeScrollOffset()){
			int sx = mScroller.getCurrX();
			int sy = mScroller.getCurrY();
			scrollTo(sx, sy);
			invalidate();
		}
	}
}
