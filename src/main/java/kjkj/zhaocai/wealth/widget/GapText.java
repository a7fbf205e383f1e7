/*
 * Draws the EditText content itself, one character per equal-width cell, centred both ways in the
 * padded area; empty text falls back to the normal drawing, so the hint still shows.
 */
package kjkj.zhaocai.wealth.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 字符等距铺开的文本框（显示邀请码）：把宽度按字符数均分，每个字符画在自己那一格的中间。
 */
public class GapText extends EditText {

	public GapText(Context context) {
		this(context, null);
	}

	public GapText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CharSequence text = getText();
		if (text == null || text.length() == 0) {
			super.onDraw(canvas);
			return;
		}
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.setTextAlign(Paint.Align.CENTER);
		float left = getPaddingLeft();
		// 300px of inner width and 6 characters give 50px cells, centred at left + 25, left + 75,
		// and so on.
		float cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) text.length();
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// In font metrics, top is negative and bottom positive, so this centres the glyph box
		// vertically within the inner height.
		float baseline = getPaddingTop() + (innerHeight - metrics.bottom - metrics.top) / 2;
		for (int i = 0; i < text.length(); i++) {
			canvas.drawText(String.valueOf(text.charAt(i)), left + cell * i + cell / 2, baseline, paint);
		}
		// Restores left alignment, since this paint is the TextView's own text paint.
		paint.setTextAlign(Paint.Align.LEFT);
	}
}
