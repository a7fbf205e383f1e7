/*
 * Draws a horizontal bar that is coloured from the animated progress point to its right end, with
 * a "剩余N天" (N days left) label placed left of that point. setProgress records the target and day
 * count and starts a ProgressAnimation. On each redraw, computeScroll advances the animation and
 * invalidates again. The loop ends through the shared isStop flag, which isComplete sets when the
 * target is reached.
 */
package kjkj.zhaocai.wealth.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class HorizontalProgress extends View {
	
	int color_bg = Color.parseColor("#e0e0e0");
	int color_progress = Color.parseColor("#f3b216");
	int color_text = Color.parseColor("#f4b728");

	float mFinish;
	Paint paint = new Paint();
	ProgressAnimation mAnimation;
	RectF mRect;
	float lastFinish;
	/**
	 * Set by the inner animation when it reaches its target and cleared by setProgress; while it
	 * is true, computeScroll does nothing.
	 */
	boolean isStop = false;
	int day;
	TextPaint textPaint;
	/**
	 * Pixel width of the digit "0" at the 14dp text size, measured once and used to estimate the
	 * label's width.
	 */
	float textWidth;

	public HorizontalProgress(Context context) {
		this(context, null);
	}

	public HorizontalProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		paint.setAntiAlias(true);
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(color_text);
		textPaint.setTextSize(dpToPiel(14));
		textWidth = Layout.getDesiredWidth("0", textPaint);
		mRect = new RectF(0, 0,  getMeasuredWidth(), getMeasuredHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int padding = dpToPiel(20);// 图像边框
		paint.setAlpha(255);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(12);
		paint.setColor(color_bg);
		mRect.left = padding / 2;
		// The bar lies between a third and a half of the height, both raised by half the padding;
		// at height 70 and density 2 that is y 3 to 15.
		mRect.top = getMeasuredHeight() / 3 -padding / 2;
		mRect.right = getMeasuredWidth()  - padding / 2;
		mRect.bottom =  getMeasuredHeight() / 2 -padding / 2;
		paint.setStrokeCap(Paint.Cap.ROUND); 
		canvas.drawRoundRect(mRect, 20f, 20f, paint);
		
		// 从当前进度处画到末尾
		mRect.left = getMeasuredWidth() * mFinish < padding ? padding / 2.0f : getMeasuredWidth() * mFinish- padding / 2;
		mRect.top = getMeasuredHeight() / 3 -padding / 2;
		mRect.right = getMeasuredWidth() - padding / 2;
		mRect.bottom =  getMeasuredHeight() / 2 -padding / 2;
		paint.setColor(color_progress);
		paint.setStrokeCap(Paint.Cap.ROUND); 
		canvas.drawRoundRect(mRect, 20f, 20f, paint);
		// Uses the target lastFinish rather than the animated mFinish, so the count is final from
		// the first frame; day 30 with 0.4 gives 30 - 12 = 18.
		int showDay = (int) (day - lastFinish*day);
		String temp = "剩余" + showDay+ "天";
		int numSize = String.valueOf(temp).length();
		// The estimate is half the character count times the width of "0"; the label is placed
		// three such widths left of the progress point.
		float width =  textWidth * numSize/2; 
		float finalX ;
		// Clamped first to the left inset, then to the right. For example, width 600, mFinish 0.5,
		// padding 40 and an estimate of 37.5 give 300 - 20 - 112.5 = 167.5.
		if(getMeasuredWidth() * mFinish- padding / 2 - width *3<padding/2){
			finalX = padding / 2;
		}else if(getMeasuredWidth() * mFinish- padding / 2 - width *3>getMeasuredWidth()-padding / 2 ){
			finalX = getMeasuredWidth()-padding / 2 - width *3 ;
		}else{
			finalX = getMeasuredWidth() * mFinish- padding / 2 - width *3;
		}
		canvas.drawText(temp, finalX,getMeasuredHeight()/2+dpToPiel(10), textPaint);
		
	}
	
	public float spToPixel(float sp) {
		float fontscale = getContext().getResources().getDisplayMetrics().scaledDensity;
		return sp * fontscale;
	}
	
	
	public int dpToPiel(int dp){
		int px ;
		float density = getContext().getResources().getDisplayMetrics().density;
		 px = (int) (dp * density + 0.5f);
		return px;
	}
	
	/**
	 * Restarts from 0 over 1200 ms and clears isStop so that computeScroll drives the new
	 * animation.
	 */
	public void setProgress(float finish,int day){
		mAnimation = new ProgressAnimation(0, finish, 1200);
		mFinish = 0; // reset progress
		isStop = false;
		this.day = day;
		this.lastFinish = finish;
		invalidate();
		
	}
	
	public void computeScroll() {
		// isComplete runs before isStop is read. On the call where it finds the target, it sets
		// isStop, this test fails, and invalidation stops.
		if (this.mAnimation != null && !this.mAnimation.isComplete() && !isStop) {
			this.mFinish = this.mAnimation.getCurrentProgress();
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int measuredWidth, measuredHeight;
	
		 // Without an exact width, the previous measured width is reused, which is 0 on the first
		 // pass; without an exact height the bar is 70px tall.
		 if (widthMode != MeasureSpec.EXACTLY) {
			 measuredWidth = getMeasuredWidth();
		}else{
			measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		}

		 if (heightMode != MeasureSpec.EXACTLY) {
			 measuredHeight = 70;
			}else{
				measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
			}
		setMeasuredDimension(measuredWidth, measuredHeight);

	}

	class ProgressAnimation {
		private long fromtamp;
		private float start, current, stop,duration;

		public ProgressAnimation(float start, float stop, float loopAngel) {
			this.start = start;
			this.stop = stop;
			this.current = start;
			this.duration = loopAngel;
			this.fromtamp = 0L;
		}

		public float getCurrentProgress() {
			return this.current;
		}

		/**
		 * Returns false in every branch, so completion shows only through isStop. Interpolates
		 * linearly from the first call's timestamp: stop 0.8 after 300 of 1200 ms gives 0.2.
		 */
		public boolean isComplete() {
			boolean result = false;
			if (this.current == this.stop) {
				isStop = true;
			} else {
				if (this.duration <= 0) { // no animation if duration <= 0
					this.current = this.stop;
				} else {
					if (this.fromtamp == 0) {
						this.fromtamp = System.currentTimeMillis();
					}
					long now = System.currentTimeMillis();
					final int timeSpend = (int) (now - this.fromtamp);
					float percent = Math.min((float) timeSpend / this.duration, 1.0f);
					this.current = this.start + (this.stop - this.start) * percent;
				}
				result = false;
			}
			return result;

		}
	}

}
