/*
 * Draws a circular progress gauge: a gray full ring, a red arc clockwise from the top for the
 * completed fraction, and below it a fixed label and a whole-number percentage.
 * startProgressAnimation stores a target fraction from 0 to 1 and creates a ProgressAnimation. On
 * each redraw, computeScroll advances that animation, copies its value into mFinish and
 * invalidates again, until the target is reached. The style flag chooses whether onDraw shows the
 * animated mFinish or the stored last_finish directly. onMeasure sets mDiameter, which onDraw
 * needs to size the ring.
 */
package kjkj.zhaocai.wealth.pages;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

public class PtpScheduleView extends View {

	public PtpScheduleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PtpScheduleView(Context context) {
		this(context, null);
	}

	int color_red = Color.parseColor("#cc1414");
	int color_gray = Color.parseColor("#eeeeee");
	Paint paint = new Paint();
	int mDiameter;
	RectF mRect;
	ProgressAnimation mAnimation;
	float mFinish;
	DecimalFormat format;
	Paint textPaint;
	float last_finish;
	boolean style;

	public PtpScheduleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		// Only allocates the rect; mDiameter is still 0 here, and onDraw overwrites every bound
		// before use.
		mRect = new RectF(0, 0, mDiameter / 2, mDiameter / 2);

		format = new DecimalFormat("#0");
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}
	
	/**
	 * Zeroes the animated progress and ends the computeScroll loop; with style false, onDraw still
	 * shows last_finish.
	 */
	public void cleanup(){
		mFinish=0;		
		mAnimation=null;		
		invalidate();
	}
	
	public float spToPixel(float spValue) {  
	    final float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;  
	    return  spValue * fontScale;  
	} 
	
	/**
	 * Rounds to the nearest pixel for positive input: at density 2.0, 20 dp gives 40 px.
	 */
	public int dpToPiel(int value) {  
	    final float scale = getContext().getResources().getDisplayMetrics().density;  
	    return (int) (value * scale + 0.5f);  
	} 

	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int padding = dpToPiel(20);
		int stroke = dpToPiel(4);
		paint.setAlpha(255);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke / 2);
		paint.setColor(color_gray);

		// The ring is inset by half the padding on each side: with mDiameter 300 and a 40 px
		// padding it spans 20 to 280.
		mRect.left = padding / 2;
		mRect.top = padding / 2;
		mRect.right = mDiameter - padding / 2;
		mRect.bottom = mDiameter - padding / 2;
		canvas.drawArc(mRect, -90, 360, false, paint);

		paint.setColor(color_red);

		mRect.left = padding / 2;
		mRect.top = padding / 2;
		mRect.right = mDiameter - padding / 2;
		mRect.bottom = mDiameter - padding / 2;
		// A fraction of 0.75 sweeps 270 degrees here and prints "75%" below.
		if (style) {
			canvas.drawArc(mRect, -90, mFinish * 360, false, paint);
		} else {
			canvas.drawArc(mRect, -90, last_finish * 360, false, paint);
		}

		paint.setStyle(Paint.Style.FILL);
		textPaint.setColor(color_red);
		textPaint.setTextSize(spToPixel(14));
		Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();

		mRect.left = 0; 
		mRect.right = this.getMeasuredWidth();
		mRect.top = this.getMeasuredHeight() * 0.3f;
		mRect.bottom = this.getMeasuredHeight() * 0.5f;
		
		// baseline that centers the text vertically inside mRect
		int baseline = (int) (mRect.top + (mRect.bottom - mRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top);
		canvas.drawText("申购进度", mRect.centerX(), baseline, textPaint);
		
		textPaint.setTextSize(spToPixel(16));
		
		mRect.left = 0; 
		mRect.right = this.getMeasuredWidth();
		mRect.top = this.getMeasuredHeight() * 0.5f ;
		mRect.bottom = this.getMeasuredHeight() * 0.7f;
		
		baseline = (int) (mRect.top + (mRect.bottom - mRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top);
		if (style) {
			canvas.drawText(format.format(mFinish * 100) + "%", mRect.centerX(), baseline, textPaint);
		} else {
			canvas.drawText(format.format(last_finish * 100) + "%", mRect.centerX(), baseline, textPaint);
		}
	}

	/**
	 * Duration scales with the target, so 0.75 animates over 900 ms; with style false onDraw
	 * ignores mFinish and shows percent at once.
	 */
	public void startProgressAnimation(float percent,boolean style) {
		mAnimation = new ProgressAnimation(0, percent, percent * 1200);
		mFinish = 0;
		this.style = style;
		last_finish = percent;
		invalidate();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width, height;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		// For example, width EXACTLY 300 with height AT_MOST 500 gives 300 by 300; with neither
		// exact, the view is 100 by 100 px.
		if (widthMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.EXACTLY) {
			// A dimension without an exact value takes the size of the exact one
			width = (widthMode == MeasureSpec.EXACTLY) ? MeasureSpec.getSize(widthMeasureSpec) : MeasureSpec.getSize(heightMeasureSpec);
			height = (heightMode == MeasureSpec.EXACTLY) ? MeasureSpec.getSize(heightMeasureSpec) : MeasureSpec.getSize(widthMeasureSpec);
		} else {
			width = 100;
			height = 100;
		}

		setMeasuredDimension(width, height);

		mDiameter = Math.min(width, height);
	}

	/**
	 * Linear interpolation that is polled rather than scheduled; its clock starts on the first
	 * isComplete call, not at construction.
	 */
	class ProgressAnimation {

		private float from, current, stop, duration;
		private long fromtamp;

		public ProgressAnimation(float from, float stop, float duration) {
			this.from = from;
			this.current = from;
			this.stop = stop;
			this.duration = duration;
			this.fromtamp = 0;
		}

		public float getCurrentProgress() {
			return current;
		}

		// advances current linearly from "from" to "stop" over duration ms
		public boolean isComplete() {
			// Returns false on every call that moves current, including the one that lands on
			// stop, so the caller copies the final value before the next call reports completion.
			if (current != stop) {
				if (duration <= 0) {
					current = stop;
				} else {
					// Zero marks a clock that has not started yet.
					if (fromtamp == 0) {
						fromtamp = System.currentTimeMillis();
					}

					long timetamp = System.currentTimeMillis();
					int timeSpend = (int) (timetamp - fromtamp);
					// For example, from 0 to stop 0.5 over 600 ms: after 300 ms percent is 0.5 and
					// current is 0.25; past 600 ms it clamps at 0.5.
					float percent = Math.min(timeSpend / duration, 1.0f);
					current = from + (stop - from) * percent;
				}
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * The framework calls this while drawing, and invalidating schedules another frame that calls
	 * it again; once isComplete returns true, nothing invalidates and the loop stops.
	 */
	public void computeScroll() {
		if (mAnimation != null) {
			if (!mAnimation.isComplete()) {
				mFinish = mAnimation.getCurrentProgress();
				invalidate();
			}
		}
	}
}
