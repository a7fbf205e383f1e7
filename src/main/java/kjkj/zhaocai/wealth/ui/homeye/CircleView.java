/*
 * Custom view that draws a circular gauge in one of three modes chosen by style: a progress ring
 * with text, a red disc whose translucent fill rises with progress, or a round image surrounded by
 * offset tinted circles. Progress is animated without a timer. The start methods create a
 * ProgressAnimation and invalidate the view. computeScroll, which the framework calls while
 * drawing, asks the animation to advance from the elapsed time, copies the values into mFinish and
 * mReturns, and invalidates again until the targets are reached. onMeasure sets mDiameter to the
 * smaller side, and all drawing is sized from it. setBitmap prepares a circular square copy of an
 * image for the image mode.
 */
package kjkj.zhaocai.wealth.ui.homeye;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

public class CircleView extends View {

	/**
	 * Any other value makes onDraw draw nothing beyond the superclass.
	 */
	int style = 0; //0 圆环进度  1 水位填充  3 头像遮罩

	/**
	 * Smaller of the measured width and height; it is 0 until onMeasure runs.
	 */
	int mDiameter;

	/**
	 * Progress fraction, normally 0 to 1. It drives the arc sweep, the fill height and the mask
	 * offsets, and it is written by the start methods and computeScroll.
	 */
	float mFinish;

	/** 返回 */
	float mReturns;

	Paint paint = new Paint();

	/**
	 * Current animation; computeScroll keeps polling it until it reports completion.
	 */
	ProgressAnimation mAnimation;

	/**
	 * Scratch bounds reused for the arc and for each text band on every draw, so no rectangle is
	 * created per frame.
	 */
	RectF mRect;

	/**
	 * imageSrc covers the whole prepared bitmap; imageDes is the square it is scaled into on
	 * screen.
	 */
	Rect imageSrc, imageDes;

	/**
	 * White at alpha 110 of 255, used in style 1 to lighten the lower part of the disc.
	 */
	Paint alphPaint;

	/**
	 * Two decimal places with at least one integer digit, e.g. 0.1234 * 100 is shown as "12.34".
	 */
	DecimalFormat format;

	Paint textPaint;

	Path imagePath;

	Paint maskPaint;

	/**
	 * Circular square copy made by setBitmap; when it is null, style 3 draws a plain white disc
	 * instead.
	 */
	Bitmap bitmap;

	public CircleView(Context context) {
		this(context, null);
	}

	public CircleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setAntiAlias(true);

		// mDiameter is still 0 here, so the rect starts empty; every draw method sets its sides
		// before use.
		mRect = new RectF(0, 0, mDiameter / 2, mDiameter / 2);
		imageSrc = new Rect(0, 0, 0, 0);
		imageDes = new Rect(0, 0, 0, 0);
		alphPaint = new Paint();
		alphPaint.setAntiAlias(true);
		alphPaint.setColor(Color.WHITE);
		alphPaint.setAlpha(110);
		format = new DecimalFormat("#0.00");
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(spToPixel(16));

		maskPaint = new Paint();
		maskPaint.setAntiAlias(true);
		maskPaint.setStyle(Paint.Style.FILL);
		// drawMask resets the colour and alpha before each circle it draws.
		maskPaint.setColor(0xffff0000);
		maskPaint.setAlpha(128);
		imagePath = new Path();
		maskPaint.setFilterBitmap(true);
	}

	/**
	 * Crops src to a centred square of its shorter side, clipped to a circle. For a 200x100 image
	 * the diameter is 100 and src is drawn at x = (100 - 200) / 2 = -50, so only its middle 100
	 * columns remain. src is recycled, so the caller cannot draw it afterwards.
	 */
	public void setBitmap(Bitmap src) {
		if (src != null) {
			int diameter = Math.min(src.getWidth(), src.getHeight());
			Bitmap dst = Bitmap.createBitmap(diameter, diameter,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(dst);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			Path imagePath = new Path();
			imagePath.addCircle(diameter / 2, diameter / 2, diameter / 2,
					Path.Direction.CW);
			canvas.clipPath(imagePath);
			// 居中裁剪
			canvas.drawBitmap(src, (diameter - src.getWidth()) / 2,
					(diameter - src.getHeight()) / 2, paint);
			src.recycle();
			// The source rectangle spans the whole new bitmap, so drawStyle3 scales the full
			// circle into imageDes.
			imageSrc.left = 0;
			imageSrc.top = 0;
			imageSrc.right = diameter;
			imageSrc.bottom = diameter;
			bitmap = dst;
		} else {
			bitmap = null;
		}
		invalidate();
	}

	public float spToPixel(float size) {
		// Uses scaledDensity, so the result follows the user's font-size setting as well as the
		// screen density.
		float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
		return size * scale;
	}

	public int dpToPiel(int size) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives
		// 4.5 + 0.5 = 5.
		return (int) (size * scale + 0.5f);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (style == 0) {
			drawStyle0(canvas);
		} else if (style == 1) {
			drawStype1(canvas);
		} else if (style == 3) {
			drawStyle3(canvas);
		}
	}

	/**
	 * Draws a grey ring of radius mDiameter/2 - 20, then a red arc on the same circle that starts
	 * at the top (-90 degrees) and sweeps 360 * mFinish clockwise; at 0.25 it ends at the three
	 * o'clock point.
	 */
	void drawStyle0(Canvas canvas) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.parseColor("#eeeeee"));
		paint.setStrokeWidth(10);
		canvas.drawCircle(mDiameter / 2, mDiameter / 2, mDiameter / 2 - 20,
				paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(Color.parseColor("#f13b3a"));
		paint.setStrokeWidth(10);
		mRect.left = 20;
		mRect.top = 20;
		mRect.right = mDiameter - 20;
		mRect.bottom = mDiameter - 20;
		canvas.drawArc(mRect, -90, 360 * mFinish, false, paint);

		textPaint.setColor(0xffff0000);
		Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
		mRect.left = 0;
		mRect.right = getMeasuredWidth();
		mRect.top = 0;
		mRect.bottom = getMeasuredHeight() / 2;
		// Centres the text vertically in the band: the band height minus the text height is
		// halved, and subtracting the negative top metric turns that offset into a baseline. The
		// four bands for a 300 px height are 0-150, 100-150, 150-200 and 150-300, centred at 75,
		// 125, 175 and 225.
		int baseline = (int) (mRect.top + (mRect.bottom - mRect.top
				- fontMetrics.bottom + fontMetrics.top) / 2f - fontMetrics.top);
		canvas.drawText("\u9884\u671f\u6536\u76ca", mRect.centerX(),
				baseline, textPaint);

		mRect.left = 0;
		mRect.right = getMeasuredWidth();
		mRect.top = getMeasuredHeight() / 3;
		mRect.bottom = getMeasuredHeight() / 2;
		baseline = (int) (mRect.top + (mRect.bottom - mRect.top
				- fontMetrics.bottom + fontMetrics.top) / 2f - fontMetrics.top);
		// Shows the returns as a percentage, e.g. 0.085 becomes "8.50%".
		canvas.drawText(format.format(mReturns * 100) + "%", mRect.centerX(),
				baseline, textPaint);

		mRect.left = 0;
		mRect.right = getMeasuredWidth();
		mRect.top = getMeasuredHeight() / 2;
		mRect.bottom = getMeasuredHeight() * 2 / 3;
		baseline = (int) (mRect.top + (mRect.bottom - mRect.top
				- fontMetrics.bottom + fontMetrics.top) / 2f - fontMetrics.top);
		canvas.drawText("\u7533\u8d2d\u8fdb\u5ea6\u05b9", mRect.centerX(),
				baseline, textPaint);

		mRect.left = 0;
		mRect.right = getMeasuredWidth();
		mRect.top = getMeasuredHeight() / 2;
		mRect.bottom = getMeasuredHeight();
		baseline = (int) (mRect.top + (mRect.bottom - mRect.top
				- fontMetrics.bottom + fontMetrics.top) / 2f - fontMetrics.top);
		// Shows the progress as a percentage, e.g. 0.3 becomes "30.00%".
		canvas.drawText(format.format(mFinish * 100) + "%", mRect.centerX(),
				baseline, textPaint);
	}

	/**
	 * Draws a red disc inside a grey ring and the same four text bands in white, then lightens the
	 * part of the disc below the progress level.
	 */
	void drawStype1(Canvas canvas) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor("#f13b3a"));
		paint.setStrokeWidth(1);
		canvas.drawCircle(mDiameter / 2, mDiameter / 2, mDiameter / 2 - 10,
				paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.parseColor("#eeeeee"));
		paint.setStrokeWidth(10);
		canvas.drawCircle(mDiameter / 2, mDiameter / 2, mDiameter / 2 - 5, paint);

		textPaint.setColor(0xffffffff);
		Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
		mRect.left = 0;
		mRect.right = getMeasuredWidth();
		mRect.top = 0;
		mRect.bottom = getMeasuredHeight() / 2;
		int baseline = (int) (mRect.top + (mRect.bottom - mRect.top
				- fontMetrics.bottom + fontMetrics.top) / 2f - fontMetrics.top);
		canvas.drawText("\u9884\u671f\u6536\u76ca", mRect.centerX(),
				baseline, textPaint);

		mRect.left = 0;
		mRect.right = getMeasuredWidth();
		mRect.top = getMeasuredHeight() / 3;
		mRect.bottom = getMeasuredHeight() / 2;
		baseline = (int) (mRect.top + (mRect.bottom - mRect.top
				- fontMetrics.bottom + fontMetrics.top) / 2f - fontMetrics.top);
		canvas.drawText(format.format(mReturns * 100) + "%", mRect.centerX(),
				baseline, textPaint);

		mRect.left = 0;
		mRect.right = getMeasuredWidth();
		mRect.top = getMeasuredHeight() / 2;
		mRect.bottom = getMeasuredHeight() * 2 / 3;
		baseline = (int) (mRect.top + (mRect.bottom - mRect.top
				- fontMetrics.bottom + fontMetrics.top) / 2f - fontMetrics.top);
		canvas.drawText("\u7533\u8d2d\u8fdb\u5ea6",
				mRect.centerX(), baseline, textPaint);

		mRect.left = 0;
		mRect.right = getMeasuredWidth();
		mRect.top = getMeasuredHeight() / 2;
		mRect.bottom = getMeasuredHeight();
		baseline = (int) (mRect.top + (mRect.bottom - mRect.top
				- fontMetrics.bottom + fontMetrics.top) / 2f - fontMetrics.top);
		canvas.drawText(format.format(mFinish * 100) + "%", mRect.centerX(),
				baseline, textPaint);

		mRect.left = 5;
		// The clip starts at mDiameter * (1 - mFinish), e.g. 200 * (1 - 0.3) = 140, so the
		// translucent disc covers the band from 140 to 195. The clip is not restored, but nothing
		// is drawn after it.
		mRect.top = mDiameter * (1 - mFinish);
		mRect.right = mDiameter - 5;
		mRect.bottom = mDiameter - 5;
		canvas.clipRect(mRect);

		canvas.drawCircle(mDiameter / 2, mDiameter / 2, mDiameter / 2 - 10,
				alphPaint);
	}

	void drawStype2(Canvas canvas) {

	}

	void drawStyle3(Canvas canvas) {
		// Both insets are converted from dp so the layout keeps its proportions across densities.
		int padding = dpToPiel(40);
		int border = dpToPiel(12);

		// Three offset tinted circles are drawn before the image, so the image sits on top of
		// them.
		drawMask(1, padding, canvas);
		drawMask(2, padding, canvas);
		drawMask(3, padding, canvas);

		maskPaint.setAlpha(255);
		if (bitmap != null) {
			imagePath.reset();
			imagePath.addCircle(mDiameter / 2, mDiameter / 2,
					(mDiameter - padding - border) / 2, Path.Direction.CW);
			canvas.clipPath(imagePath);
			// Half of padding plus border equals mDiameter/2 minus the clip radius, so the image
			// square exactly bounds the clipping circle.
			int diameterPadding = (padding + border) / 2;
			imageDes.left = diameterPadding;
			imageDes.top = diameterPadding;
			imageDes.right = mDiameter - diameterPadding;
			imageDes.bottom = mDiameter - diameterPadding;
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.drawBitmap(bitmap, imageSrc, imageDes, null);
		} else {
			// Without an image, an opaque white disc of the same radius fills the centre.
			maskPaint.setColor(0xffffffff);
			canvas.drawCircle(mDiameter / 2, mDiameter / 2,
					(mDiameter - padding - border) / 2, maskPaint);
		}
	}

	/**
	 * 绘制遮罩
	 * 
	 * @param orientation
	 *            1右上,2右下,3左下,4左上
	 * @param padding
	 *            遮罩边缘与控件边缘之间的间隔
	 * @param canvas
	 *            画布
	 */
	void drawMask(int orientation, final int padding, Canvas canvas) {
		// p is a triangle wave of the progress: it rises from 0 at 0 to 0.25 at 0.25, falls to 0
		// at 0.5, rises again to 0.25 at 0.75 and falls to 0 at 1. So d = padding * p, which is at
		// most padding / 4.
		int cx = mDiameter / 2;
		int cy = mDiameter / 2;
		int d;
		float p;
		if (mFinish < 0.25) {
			p = mFinish;
		} else if (mFinish < 0.5) {
			p = 0.5f - mFinish;
		} else if (mFinish < 0.75) {
			p = (mFinish - 0.5f);
		} else {
			p = 1 - mFinish;
		}
		d = (int) (padding * 0.5f * p / 0.5f);
		// Example: with padding 120 and mFinish 0.1, d is 12, and orientation 1 moves the centre
		// 12 px right and 12 px up.
		switch (orientation) {
		case 1:
			cx += d;
			cy -= d;
			break;
		case 2:
			cx += d;
			cy += d;
			break;
		case 3:
			cx -= d;
			cy += d;
			break;
		case 4:
			cx -= d;
			cy -= d;
			break;
		}
		maskPaint.setColor(0xffff0000);
		// Alpha falls linearly from 60 at no progress to 20 at full progress; at 0.5 it is 40.
		maskPaint.setAlpha((int) (20 + 40 * (1f - mFinish)));
		// The radius keeps each mask circle padding/2 inside the view edge before it is offset.
		canvas.drawCircle(cx, cy, (mDiameter - padding) / 2, maskPaint);
	}

	public void startBoundAnimation(int duration) {
		// Animates progress from 0 to 1 with a returns target of 0 and switches to the image mode.
		mAnimation = new ProgressAnimation(0f, 1f, 0f, duration);
		style = 3;
		invalidate();
	}

	public void startWaterAnimation(float finish, float returns, int duration,
			int style) {
		mAnimation = new ProgressAnimation(0f, finish, returns, duration);
		// Resets both values so the first frame is drawn empty until computeScroll starts
		// supplying animated values.
		mFinish = 0;
		mReturns = 0f;
		this.style = style;

		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int specWidth = getMeasuredWidth();
		int specHeight = getMeasuredHeight();

		int sizeWidth = specWidth;
		int sizeHeight = specHeight;

		// The smaller side is used so the circle fits. Shapes are centred at (mDiameter/2,
		// mDiameter/2), while the text is centred on the full measured width.
		mDiameter = Math.min(sizeWidth, sizeHeight);

	}

	@Override
	public void computeScroll() {
		if (mAnimation != null) {
			// isComplete both advances the animation and tests it. After it reports completion, no
			// further invalidate is issued, so the redraw loop stops.
			if (!mAnimation.isComplete()) {
				mFinish = mAnimation.getCurrentProgress();
				mReturns = mAnimation.getCurrentReturns();
				invalidate();
			}
		}
	}

	/**
	 * Interpolates progress from `from` to stop and returns to stopReturns, linearly over duration
	 * milliseconds. The clock starts at the first isComplete call, not at construction.
	 */
	class ProgressAnimation {
		private float from;

		private float stop;
		private float stopReturns;

		private float current;

		private float currentReturns;

		/** 整个进度条完成过程总共用去的毫秒数 */
		private int duration;

		private long fromtamp;

		public ProgressAnimation(float from, float stop, float stopReturns,
				int duration) {
			this.from = from;
			this.current = from;
			this.currentReturns = from;
			this.stop = stop;
			this.stopReturns = stopReturns;
			this.duration = duration;
			// Zero marks the clock as not started; isComplete records the time on its first call.
			this.fromtamp = 0;
		}

		public float getCurrentProgress() {
			return current;
		}

		public float getCurrentReturns() {
			return currentReturns;
		}

		public boolean isComplete() {
			boolean completed = false;
			// Completion is reported only when both values equal their targets. Once percent
			// reaches 1 with a starting value of 0, as both start methods pass, the values land
			// exactly on their targets and the next call returns true.
			if (current != stop || currentReturns != stopReturns) {
				// A duration of zero or less jumps straight to the targets; completion is reported
				// on the following call.
				if (duration <= 0) {
					current = stop;
					currentReturns = stopReturns;
				} else {
					if (fromtamp == 0) {
						fromtamp = System.currentTimeMillis();
					}
					long timetamp = System.currentTimeMillis();
					int timeSpend = (int) (timetamp - fromtamp);
					// Example: with duration 1000 and 250 ms elapsed, percent is 0.25, so a stop
					// of 0.8 gives a current value of 0.2. The clamp keeps later frames at the
					// targets.
					float percent = Math.min(timeSpend * 1f / duration, 1);
					current = from + (stop - from) * percent;
					currentReturns = from + (stopReturns - from) * percent;
				}

			} else {
				completed = true;
			}
			return completed;
		}

	}

}
