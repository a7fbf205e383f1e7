/*
 * Draws a ring centred in the smaller side of the view, with a red arc over a grey one. The
 * progress field is volatile and the setters are synchronized, so a worker thread can change it
 * while onDraw reads it on the UI thread.
 */
package kjkj.zhaocai.wealth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 进度圆环：灰色整圈上从 12 点方向顺时针画红色弧，进度以度数计（0-360）。
 * 进度可由后台线程逐度增加（incrementProgress），所以重画用 postInvalidate。
 */
public class HomeProgressWheel extends View {

	/** 已走的度数 */
	private volatile int progress = 0;
	private Paint paint;
	private RectF rect = new RectF();
	private int colorRim = Color.parseColor("#e0e0e0");
	private int colorBar = Color.parseColor("#e84641");

	public HomeProgressWheel(Context context) {
		this(context, null);
	}

	public HomeProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
	}

	/** 设为 progress 度（超出 0-360 的取边界值） */
	public synchronized void setProgress(int progress) {
		// Clamped: setProgress(400) stores 360 and setProgress(-5) stores 0.
		this.progress = Math.max(0, Math.min(360, progress));
		// postInvalidate may be called from any thread and schedules onDraw on the UI thread.
		postInvalidate();
	}

	/** 前进 1 度，满 360 后不再增加 */
	public synchronized void incrementProgress() {
		if (progress < 360)
			progress++;
		postInvalidate();
	}

	/** 回到 0 */
	public synchronized void resetCount() {
		progress = 0;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = 3 * getResources().getDisplayMetrics().density;
		float size = Math.min(getWidth(), getHeight());
		// The stroke is centred on the oval, so it is inset by half its width to stay inside the
		// view; for example, a 100x60 view at density 2 has stroke 6 and the rect 23,3 to 77,57.
		float left = (getWidth() - size) / 2 + stroke / 2;
		float top = (getHeight() - size) / 2 + stroke / 2;
		rect.set(left, top, left + size - stroke, top + size - stroke);
		paint.setStrokeWidth(stroke);
		paint.setColor(colorRim);
		// The full grey rim is drawn first, so the red arc from -90 degrees (12 o'clock) lies over
		// it.
		canvas.drawArc(rect, -90, 360, false, paint);
		paint.setColor(colorBar);
		canvas.drawArc(rect, -90, progress, false, paint);
	}
}
