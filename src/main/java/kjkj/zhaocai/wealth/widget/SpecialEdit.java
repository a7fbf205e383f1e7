package kjkj.zhaocai.wealth.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 6 位数字交易密码输入框：画成 6 个格子，每输入一位在格子里画一个黑点，不显示明文。
 */
public class SpecialEdit extends EditText {

	/** 密码位数 */
	private static final int PASSWORD_LENGTH = 6;

	private Paint borderPaint;
	private Paint dotPaint;
	private RectF rect = new RectF();

	public SpecialEdit(Context context) {
		this(context, null);
	}

	public SpecialEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_LENGTH) });
		setCursorVisible(false);
		setLongClickable(false);
		setBackgroundColor(Color.TRANSPARENT);
		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.parseColor("#d8d8d8"));
		dotPaint = new Paint();
		dotPaint.setAntiAlias(true);
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setColor(Color.BLACK);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		float stroke = Math.max(1f, getResources().getDisplayMetrics().density);
		borderPaint.setStrokeWidth(stroke);
		rect.set(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2);
		canvas.drawRect(rect, borderPaint);
		float cell = width / PASSWORD_LENGTH;
		for (int i = 1; i < PASSWORD_LENGTH; i++) {
			canvas.drawLine(cell * i, 0, cell * i, height, borderPaint);
		}
		int length = getText() == null ? 0 : getText().length();
		float radius = Math.min(cell, height) / 8;
		for (int i = 0; i < length && i < PASSWORD_LENGTH; i++) {
			canvas.drawCircle(cell * i + cell / 2, height / 2, radius, dotPaint);
		}
	}
}
