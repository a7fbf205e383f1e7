/*
 * A custom view that fills one anti-aliased circle in the paint's color, at a given centre and
 * radius in the view's own coordinates. It draws nothing while the radius is null or not above
 * zero.
 */
package kjkj.zhaocai.wealth.ui.homeye;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 首页活动图后面的一个实心圆：圆心 (cX, cY)、半径 r、颜色 color。几层叠在一起，
 * 各自用 setAlpha 设透明度。
 */
public class ViewCircle extends View {

	private float cX;
	private float cY;
	private Float r;
	private final Paint paint = new Paint();

	public ViewCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The XML constructor sets no centre and no color and a radius of 0, so a view inflated
		// from a layout draws nothing.
		this.r = 0f;
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}

	public ViewCircle(Context context, float cX, float cY, Float r, int color) {
		super(context);
		this.cX = cX;
		this.cY = cY;
		this.r = r;
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (r != null && r > 0) {
			canvas.drawCircle(cX, cY, r, paint);
		}
	}
}
