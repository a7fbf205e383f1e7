package kjkj.zhaocai.wealth.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按键：点击切换开/关并通知 onStateChangeListener；setChecked 只改显示，不通知。
 */
public class SwitchButton extends View {

	public interface onStateChangeListener {
		public void onStateChanged(boolean isopen);
	}

	private boolean isChecked = false;
	private onStateChangeListener listener = null;
	private Paint paint;
	private RectF rect = new RectF();
	private int colorOn = Color.parseColor("#e84641");
	private int colorOff = Color.parseColor("#d8d8d8");

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
		setClickable(true);
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
		invalidate();
	}

	public void onStateChangeListener(onStateChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		isChecked = !isChecked;
		invalidate();
		boolean handled = super.performClick();
		if (listener != null) {
			listener.onStateChanged(isChecked);
		}
		return handled;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content 时默认 50dp x 30dp
		float density = getResources().getDisplayMetrics().density;
		int width = resolveSize((int) (50 * density + 0.5f), widthMeasureSpec);
		int height = resolveSize((int) (30 * density + 0.5f), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth();
		float height = getHeight();
		float radius = height / 2;
		// 底槽
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(isChecked ? colorOn : colorOff);
		rect.set(0, 0, width, height);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// 滑块：开在右，关在左
		float margin = height / 15;
		float cx = isChecked ? width - radius : radius;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, radius, radius - margin, paint);
	}
}
