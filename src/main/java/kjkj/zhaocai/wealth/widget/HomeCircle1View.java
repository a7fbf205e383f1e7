/*
 * Draws a circular progress ring with a fixed two-character label in its centre, and animates the
 * ring's red arc from zero to a target fraction. startProgressAnimation stores the target and
 * creates a ProgressAnimation. The framework runs computeScroll as part of each redraw; there the
 * animation is advanced by elapsed time, its value is copied into mFinish, and the view is
 * invalidated again until the animation reports completion. onMeasure sets mDiameter, which onDraw
 * uses to place the ring, so drawing relies on a prior measure pass.
 */
package kjkj.zhaocai.wealth.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

public class HomeCircle1View extends View {
	int mDiameter;
	int color_red = Color.parseColor("#cc1414");
	int color_gray = Color.parseColor("#eeeeee");
	/**
	 * Animated fraction from 0 to 1, drawn as the red arc when style is true; cleanup and
	 * startProgressAnimation reset it to 0.
	 */
	float mFinish;
	Paint paint = new Paint();
	ProgressAnimation mAnimation;
	RectF mRect;
	/**
	 * True makes the red arc follow mFinish as it animates; false draws last_finish, the target,
	 * at full size from the first frame.
	 */
	boolean style;
	float last_finish;
	DecimalFormat format ;
	Paint textPaint;
	public HomeCircle1View(Context context) {
		this(context, null);
	}

	public HomeCircle1View(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HomeCircle1View(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		mRect = new RectF(0, 0,  mDiameter / 2,
				 mDiameter / 2);
		format = new DecimalFormat("#0");//格式化设置
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Dropping mAnimation stops computeScroll from advancing or invalidating, and the redraw shows
	 * zero progress; with style false the red arc still shows last_finish.
	 */
	public void cleanup() {
		this.mFinish = 0;
		this.mAnimation = null;
		invalidate();
	}

	
	public float spToPixel(float sp) {
		float fontscale = getContext().getResources().getDisplayMetrics().scaledDensity;
		return sp * fontscale;
	}
	
	
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating, so 20dp at density 2.625 gives
	 * (int)(52.5 + 0.5) = 53.
	 */
	public int dpToPiel(int dp){
		int px ;
		float density = getContext().getResources().getDisplayMetrics().density;
		px = (int) (dp * density + 0.5f);
		return px;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Half the padding insets the ring on every side; at density 2 the padding is 40 and the
		// ring's box runs from 20 to mDiameter - 20.
		int padding = dpToPiel(20);// 图像边框
		int margin = dpToPiel(3);// 边框宽度

		// 画灰色外框
		paint.setAlpha(255);
		paint.setStyle(Paint.Style.STROKE);
		// Integer division halves the 3dp width, so at density 3 (9px) the stroke is 4px.
		paint.setStrokeWidth(margin / 2);
		paint.setColor(color_gray);
		mRect.left = padding / 2;
		mRect.top = padding / 2;
		mRect.right = mDiameter - padding / 2;
		mRect.bottom = mDiameter - padding / 2;
		// Angles start at -90, the top of the circle, and sweep clockwise; this full 360 sweep is
		// the gray track that the red arc is drawn over.
		canvas.drawArc(mRect, -90, (360), false, paint);

		// 画红色外框
		paint.setColor(color_red);
		mRect.left = padding / 2;
		mRect.top = padding / 2;
		mRect.right = mDiameter - padding / 2;
		mRect.bottom = mDiameter - padding / 2;
		if(style){
			canvas.drawArc(mRect, -90,  (360 * mFinish), false, paint);

		}else{
			canvas.drawArc(mRect, -90,  (360 * last_finish), false, paint);
			
		}
		paint.setStyle(Paint.Style.FILL);
		
		textPaint.setColor(color_red);
		textPaint.setTextSize(spToPixel(16));
		// Both characters share a baseline at 55% of the height and are centred at 40% and 60% of
		// the height, which sit either side of the centre when the view is square.
		canvas.drawText("续", (float)(getMeasuredHeight()*0.40), (float)(getMeasuredHeight()*0.55), textPaint);
		canvas.drawText("存", (float)(getMeasuredHeight()*0.60), (float)(getMeasuredHeight()*0.55), textPaint);
	}

	/***
	 * 
	 * @param finish
	 *            ：结束点（0~1）
	 * @param style
	 *            ：true表示按动画进度绘制，false表示直接绘制到结束点
	 */
	public void startProgressAnimation(float finish, boolean style) {
		// Each call restarts the animation from 0 over 1200 ms; its start time is taken on the
		// first isComplete call, not here.
		mAnimation = new ProgressAnimation(0, finish, 1200);
		mFinish = 0; // reset progress
		this.style = style;
		last_finish = finish;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int measuredWidth, measuredHeight;
		if (widthMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.EXACTLY) {
			if (widthMode == MeasureSpec.EXACTLY) {
				measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
				if (heightMode == MeasureSpec.EXACTLY) {
					measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
				} else {
					measuredHeight = MeasureSpec.getSize(widthMeasureSpec);
				}
			} else {
				measuredWidth = measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
			}
		} else {
			measuredWidth = measuredHeight = 100;

		}
		setMeasuredDimension(measuredWidth, measuredHeight);
		// An exact width of 300 with an exact height of 200 measures 300x200 and gives a diameter
		// of 200; with neither dimension exact, both sides are 100px.
		mDiameter = Math.min(measuredWidth, measuredHeight);

	}

	/**
	 * Invalidating here requests another frame, which calls back into this method; the loop ends
	 * once isComplete returns true.
	 */
	public void computeScroll() {
		if (this.mAnimation != null && !this.mAnimation.isComplete()) {
			this.mFinish = this.mAnimation.getCurrentProgress();
			invalidate();
		}
	}

	class ProgressAnimation {
		private long fromtamp;
		private float duration, current, stop, from;

		public ProgressAnimation(float from, float stop, float duration) {
			this.from = from;
			this.current = from;
			this.stop = stop;
			this.duration = duration;
			this.fromtamp = 0L;
		}

		public float getCurrentProgress() {
			return this.current;
		}


		/**
		 * Interpolates linearly from the timestamp of the first call: with stop 0.75, after 600 of
		 * 1200 ms percent is 0.5 and current is 0.375. With the 0 start used by callers, current
		 * equals stop exactly once percent reaches 1; that call still returns false and the next
		 * returns true. A duration of 0 or less jumps straight to stop.
		 */
		public boolean isComplete() {
			boolean result = false;
			if (this.current == this.stop) {
				result = true;
			} else {
				if (this.duration <= 0) { // no animation if duration <= 0
					this.current = this.stop;
				} else {
					if (this.fromtamp == 0) {
						this.fromtamp = System.currentTimeMillis();
					}
					long timetamp = System.currentTimeMillis();
					final int timeSpend = (int) (timetamp - this.fromtamp);
					float percent = Math.min((float) timeSpend / this.duration, 1.0f);
					this.current = this.from + (this.stop - this.from) * percent;
				}
				result = false;
			}
			return result;
		}

	}

}
