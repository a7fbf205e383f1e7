/*
 * Clips the whole ImageView drawing, background included, to a centred circle whose path is
 * rebuilt on every size change.
 */
package kjkj.zhaocai.wealth.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形的 ImageView（头像、银行图标）：图片和背景都裁成内切圆。
 */
public class CircleImage extends ImageView {

	private Path clipPath = new Path();

	public CircleImage(Context context) {
		this(context, null);
	}

	public CircleImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		clipPath.reset();
		// The radius comes from the shorter side: a 200x120 view gets radius 60 centred at (100,
		// 60).
		clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	public void draw(Canvas canvas) {
		// Saving first lets restoreToCount drop the clip once the view has drawn.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.draw(canvas);
		canvas.restoreToCount(save);
	}
}
