/*
 * Draws ruled lines under each text line of an EditText, continuing down to fill the empty part of
 * the box, before drawing the text itself.
 */
package kjkj.zhaocai.wealth.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 带横格线的多行输入框（意见反馈用），每行文字下面画一条线，空白处也画满。
 */
public class LinedEditText extends EditText {

	private final Paint mPaint = new Paint();

	public LinedEditText(Context context) {
		this(context, null);
	}

	public LinedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.parseColor("#dddddd"));
		mPaint.setStrokeWidth(1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int lineHeight = getLineHeight();
		if (lineHeight > 0) {
			int left = getPaddingLeft();
			int right = getWidth() - getPaddingRight();
			// 行数取文字行数与能放下的行数中较大的一个
			int count = Math.max(getLineCount(),
					(getHeight() - getPaddingTop() - getPaddingBottom()) / lineHeight);
			// Starts at the first line's baseline from getLineBounds, or one line height below the
			// top padding when there is no line yet. Each further rule is lineHeight lower and
			// drawn 1px below its baseline. With 400px of inner height and 50px lines, at least 8
			// rules are drawn even for one line of text.
			int baseline = getLineCount() > 0 ? getLineBounds(0, null) : getPaddingTop() + lineHeight;
			for (int i = 0; i < count; i++) {
				int y = baseline + i * lineHeight + 1;
				canvas.drawLine(left, y, right, y, mPaint);
			}
		}
		// Calling super after the rules puts the text on top of them.
		super.onDraw(canvas);
	}
}
