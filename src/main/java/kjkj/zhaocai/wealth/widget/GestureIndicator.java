/*
 * Draws a small 3x3 preview of a gesture code, numbering nodes the same way as GestureDrawline.
 * Each node whose digit 1-9 appears anywhere in path is a filled circle and the rest are outlines,
 * so only which digits appear matters, not their order.
 */
package kjkj.zhaocai.wealth.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 设置手势密码时的小九宫格预览：setPath 给出的密码（点编号 1-9 组成的串）里的点画成实心红点，其余为灰色圆圈。
 */
public class GestureIndicator extends View {

	private String path = "";
	private Paint paint;
	private int colorNormal = Color.parseColor("#d8d8d8");
	private int colorSelected = Color.parseColor("#e84641");

	public GestureIndicator(Context context) {
		this(context, null);
	}

	public GestureIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	public void setPath(String path) {
		// null becomes empty, which shows every node unselected.
		this.path = path == null ? "" : path;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellWidth = getWidth() / 3f;
		float cellHeight = getHeight() / 3f;
		float radius = Math.min(cellWidth, cellHeight) * 0.3f;
		// The stroke is at least 1px, so outlines stay visible on a tiny view.
		paint.setStrokeWidth(Math.max(1f, radius / 4));
		for (int num = 1; num <= 9; num++) {
			float cx = ((num - 1) % 3 + 0.5f) * cellWidth;
			float cy = ((num - 1) / 3 + 0.5f) * cellHeight;
			// Node 3 matches the character '3'; characters outside 1-9 select nothing.
			if (path.indexOf((char) ('0' + num)) >= 0) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(colorSelected);
			} else {
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(colorNormal);
			}
			canvas.drawCircle(cx, cy, radius, paint);
		}
	}
}
