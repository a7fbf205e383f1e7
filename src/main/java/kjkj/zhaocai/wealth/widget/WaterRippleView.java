/*
 * Draws a circular progress gauge into an offscreen bitmap and copies it to the screen. The gauge
 * has a ring of 24 red wedges, a white disc, and a water fill whose surface is a quadratic curve
 * that tilts back and forth. startWaterRippleAnimation installs a LevelAnimation. computeScroll,
 * which runs during each draw, advances both animations, copies their values into mProgress and
 * wave_rate, and invalidates, so the view keeps redrawing. onDraw then lays a label and the
 * percentage over the bitmap, with the integer part set larger than the decimals.
 */
package kjkj.zhaocai.wealth.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

public class WaterRippleView extends View {

	/**
	 * Crest offset in pixels, copied from crestAnim each frame. It is added to the left end of the
	 * surface and subtracted from the right end, so the surface tilts.
	 */
	float wave_rate;
	Bitmap waveImage;
	Canvas waveCanvas;

	Path draw_path = new Path();
	Path clip_path = new Path();
	RectF arc_rectF = new RectF();
	Paint paint = new Paint();

	/**
	 * Fill fraction from levelAnim; it sets both the water height and the percentage text.
	 */
	float mProgress;

	CrestAnimation crestAnim;
	LevelAnimation levelAnim;
	public WaterRippleView(Context context) {
		this(context, null);
	}

	public WaterRippleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WaterRippleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		mProgress = 00f;
		float density = context.getResources().getDisplayMetrics().density;
		// The crest swings between +10dp and -10dp; at density 2 that is 20 and -20 pixels.
		crestAnim = new CrestAnimation((int)(10 * density),-(int)(10 * density));
		barPaint = new Paint();
		barPaint.setColor(Color.parseColor("#d25253"));
		barPaint.setAntiAlias(true);
		barPaint.setStyle(Paint.Style.STROKE);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textRectF = new RectF();
		dataFormat  = new DecimalFormat("0.00");
		textBounds = new Rect();
		outerOval = new RectF();
	}
	/**
	 * Values above 1 are clamped to 1, and the duration scales with the target: 0.5 gives 400 ms.
	 * A duration of zero or less makes LevelAnimation jump straight to the target.
	 */
	public void startWaterRippleAnimation(float value){
		float prValue = Math.min(value,1f);
		int timeLevel = (int)(800 * prValue);
		levelAnim = new LevelAnimation(0,prValue,timeLevel);
		invalidate();
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (widthMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.EXACTLY) {

			if (widthMode == MeasureSpec.EXACTLY) {
				final int width = MeasureSpec.getSize(widthMeasureSpec);
				final int height = MeasureSpec.getSize(heightMeasureSpec);
				setMeasuredDimension(width, height);
			} else {
				final int d = MeasureSpec.getSize(heightMeasureSpec);
				setMeasuredDimension(d, d);
			}

		} else {
			float density = getContext().getResources().getDisplayMetrics().density;
			final int width = (int) (100 * density);
			final int height = (int) (100 * density);
			setMeasuredDimension(width, height);
		}

	}
	/**
	 * Uses scaledDensity, so text sizes follow the user's font scale.
	 */
	public float spToPixel(float sp){
		final float fontscale = getContext().getResources().getDisplayMetrics().scaledDensity;
		return (sp * fontscale);
	}
	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel.
	 */
	public int dpToPiel(int dp){
		float density = getContext().getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	@Override
	public void computeScroll() {
		if(levelAnim != null){
			levelAnim.isAnimating();
			mProgress = levelAnim.curr;
		}
		crestAnim.isAnimating();
		wave_rate = crestAnim.currWave;
		invalidate();
	}
	Paint textPaint;
	RectF textRectF;
	DecimalFormat dataFormat;
	Rect textBounds;
	RectF outerOval;
	@Override
	public void onDraw(Canvas canvas) {
		final int width = getMeasuredWidth();
		final int height = getMeasuredHeight();

		// The bitmap is rebuilt only when the measured size changes.
		if (waveImage == null || waveImage.getWidth() != width || waveImage.getHeight() != height) {
			waveImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			waveCanvas = new Canvas(waveImage);
			waveCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
		}

		// Wipes the previous frame to transparent before redrawing.
		waveCanvas.drawColor(0xFF000000, PorterDuff.Mode.CLEAR);


		float density = getContext().getResources().getDisplayMetrics().density;
		final int attrStrokeWidth = (int) (4 * density);

		//backcircle
		int radius = Math.min(width, height);
		int bc = waveCanvas.save();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor("#d2292b"));
		int sweep = 360/24;
		outerOval.left = 0;
		outerOval.right = radius;
		outerOval.top = 0;
		outerOval.bottom = radius;
		// Wedges start 15° apart and sweep 13°, leaving 2° gaps. With useCenter they are pie
		// slices, and the white disc drawn later covers their middles so only a ring shows.
		for (int i = 0; i < 24; i++) {
			waveCanvas.drawArc(outerOval, i * 15, 13, true, paint);
		}

		// Insets the disc by the 4dp stroke on every side; at width 200 and density 2 the stroke
		// is 8 and the inner diameter 184.
		radius -= attrStrokeWidth * 2;
		waveCanvas.translate(attrStrokeWidth, attrStrokeWidth);

		// Saved after the translate, so restoring to sc later drops the circle clip but keeps the
		// inset.
		final int sc = waveCanvas.save();
		final float waveLevel = mProgress;
		paint.setColor(Color.parseColor("#ffffff"));
		waveCanvas.drawCircle(radius/2, radius/2, radius/2, paint);

		clip_path.reset();
		clip_path.addCircle(radius/2, radius/2, radius / 2,Path.Direction.CCW);
		clip_path.close();
		waveCanvas.clipPath(clip_path);

		// The surface y is diameter × (1 − progress); progress 0.25 with a diameter of 184 gives
		// 138.
		final float level = radius - radius * waveLevel;
		final float startX = 0;
		final float endX = radius;
		final float startY = level + wave_rate;
		final float endY = level  - wave_rate;
		final float controlX = radius/2;
		// The midpoint of the ends equals level, so the control point sits |wave_rate| below it
		// and the curve sags in the middle.
		final float controlY = (startY + endY) / 2 + Math.abs(wave_rate);
		draw_path.reset();
		draw_path.moveTo(startX, startY);
		draw_path.quadTo(controlX, controlY, endX, endY);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.parseColor("#e16f72"));
		waveCanvas.drawPath(draw_path, paint);

		waveCanvas.restoreToCount(sc);

		// Extends the stroked curve down to the bottom corners, enclosing everything below the
		// surface.
		draw_path.lineTo(radius, radius);
		draw_path.lineTo(0, radius);
		draw_path.close();

		waveCanvas.clipPath(draw_path);

		paint.setStyle(Paint.Style.FILL);
		// The paint is still #e16f72, so this fills only the part of the disc under the water.
		waveCanvas.drawCircle(radius/2, radius/2, radius/2, paint);

		// Undoes the translate and the fill clip before the next frame reuses waveCanvas.
		waveCanvas.restoreToCount(bc);

		canvas.drawBitmap(waveImage,
				0, 0,
				null);

		//text
		textPaint.setColor(Color.parseColor("#555555"));
		textPaint.setAlpha(196);
		textPaint.setTextSize(spToPixel(16));
		Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
		int baseline = 0;

		textRectF.left = 0;
		textRectF.right = getMeasuredWidth();
		textRectF.top = getMeasuredHeight() *0.2f;
		textRectF.bottom = getMeasuredHeight() * 0.5f;
		// Centres the font's top-to-bottom box vertically in the rect: top + (rect height − font
		// height)/2 − fmi.top.
		baseline = (int)(textRectF.top  + (textRectF.bottom - textRectF.top - fmi.bottom + fmi.top) / 2f - fmi.top);
		// The label sits in the band from 20% to 50% of the height.
		canvas.drawText("申购进度", textRectF.centerX(), baseline, textPaint);

		textRectF.left = 0;
		textRectF.right = getMeasuredWidth();
		textRectF.top = getMeasuredHeight() * 0.5f;
		textRectF.bottom = getMeasuredHeight() * 0.8f;
		// For example, 0.256 gives "25.60%". index is the separator position, splitting "25"
		// (18sp) from ".60%" (16sp).
		String centerStr = dataFormat.format(mProgress*100) + "%";
		int index = centerStr.indexOf(dataFormat.getDecimalFormatSymbols().getDecimalSeparator());
		textPaint.setTextSize(spToPixel(18));
		textPaint.getTextBounds(centerStr,0,index,textBounds);
		int centerStrWidth1 = Math.abs(textBounds.right - textBounds.left);
		textPaint.setTextSize(spToPixel(16));
		textPaint.getTextBounds(centerStr,index,centerStr.length(),textBounds);
		int centerStrWidth2 = Math.abs(textBounds.right - textBounds.left);
		// Centres the combined width; each part is then drawn centred in its own slice.
		int centerStrLeft = (getMeasuredWidth()-centerStrWidth1 - centerStrWidth2)/2;
		textRectF.left = centerStrLeft;
		textRectF.right = centerStrLeft + centerStrWidth1;
		// fmi still holds the 16sp metrics, so both parts get the same baseline.
		baseline = (int)(textRectF.top  + (textRectF.bottom - textRectF.top - fmi.bottom + fmi.top) / 2f - fmi.top);

		textPaint.setTextSize(spToPixel(18));
		canvas.drawText(centerStr,0,index, textRectF.centerX(), baseline, textPaint);

		textRectF.left = centerStrLeft + centerStrWidth1;
		textRectF.right = centerStrLeft + centerStrWidth1 + centerStrWidth2;
		baseline = (int)(textRectF.top  + (textRectF.bottom - textRectF.top - fmi.bottom + fmi.top) / 2f - fmi.top);

		textPaint.setTextSize(spToPixel(16));
		canvas.drawText(centerStr,index,centerStr.length(), textRectF.centerX(), baseline, textPaint);
	}
	Paint barPaint;

	/**
	 * Moves linearly from fromWave to stopWave over 600 ms, then swaps the two ends and repeats. A
	 * timeStamp of 0 means the next call starts a new sweep.
	 */
	class CrestAnimation {
		int fromWave;
		int stopWave;
		int timeWave;
		float currWave;
		long timeStamp;

		public CrestAnimation(int anfromWave, int anstopWave) {
			fromWave = anfromWave;
			stopWave = anstopWave;
			timeWave = 600;
			timeStamp = 0;
		}

		/**
		 * From 20 to -20, 300 ms in, value is 0.5 and currWave is 0. At value 1 the ends swap, and
		 * the method always returns true.
		 */
		public boolean isAnimating() {
			if (timeStamp == 0){
				timeStamp = System.currentTimeMillis();
			}
			int spendtime = (int) (System.currentTimeMillis() - timeStamp);

			float value = (float)spendtime/timeWave;
			value = Math.min(1, value);
			currWave = fromWave + value * (stopWave - fromWave);

			// swing back and forth between the two crest heights
			if (value == 1) {
				timeStamp = 0;
				int temp = fromWave;
				fromWave = stopWave;
				stopWave = temp;
			}
			return true;

		}

	}
	/**
	 * Linear tween from from to stop over time ms; timing starts on the first isAnimating call.
	 */
	class LevelAnimation{
		float from;
		float curr;
		float stop;
		int time;
		long stamp;

		public LevelAnimation(float from, float stop, int time) {
			this.from = from;
			this.stop = stop;
			this.time = time;
			this.curr = from;
			this.stamp = 0;
		}
		/**
		 * With from 0, as here, percent 1 yields exactly stop. Later calls then return false and
		 * leave curr as it is.
		 */
		public boolean isAnimating(){
			boolean animaing = stop != curr;
			if(animaing){
				if(stamp == 0){
					stamp = System.currentTimeMillis();
				}
				int lastTime = (int)(System.currentTimeMillis() - stamp);
				float percent = Math.min(1,time > 0? (float)lastTime /  time : 1);
				curr = from + (stop - from) * percent;
			}
			return animaing;
		}
	}
}
