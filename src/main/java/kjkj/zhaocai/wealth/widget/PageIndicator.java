/*
 * Draws a horizontal row of dots, one per page, centred in the view, with the dot at pageIndex in
 * its selected state. The drawable and dot size are read once in the constructor. setPageCount
 * changes the measured width, so it asks for a new layout, while setPageIndex only redraws.
 * Without a drawable, plain circles are painted instead.
 */
package kjkj.zhaocai.wealth.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import kjkj.zhaocai.wealth.R;

/**
 * 页码圆点：一排 pageCount 个点，当前页的点为选中状态。
 * indicatorDrawable 为带 selected 状态的 drawable，未设置时画灰白圆点；indicatorDipSize 为点的大小。
 */
public class PageIndicator extends View {

	/**
	 * State sets handed to the drawable so a selector can choose its normal or selected image; the
	 * empty set matches the selector's default item.
	 */
	static final int[] STATE_NORMAL = new int[] {};
	static final int[] STATE_SELECTED = new int[] { android.R.attr.state_selected };

	Drawable indicator;
	int dotSize;
	int dotGap;
	int pageCount;
	int pageIndex;
	Paint paint;

	public PageIndicator(Context context) {
		this(context, null);
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PageIndicator);
		indicator = ta.getDrawable(R.styleable.PageIndicator_indicatorDrawable);
		// 点的大小，默认 8dp；点之间的间隔与点一样大
		dotSize = ta.getDimensionPixelSize(R.styleable.PageIndicator_indicatorDipSize, (int) (8 * density));
		ta.recycle();
		dotGap = dotSize;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public void setPageCount(int count) {
		pageCount = Math.max(0, count);
		// Keeps the current page inside the new range; a count of 0 leaves pageIndex at 0, and
		// onDraw then draws nothing.
		if (pageIndex >= pageCount) {
			pageIndex = Math.max(0, pageCount - 1);
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Not clamped: an index outside 0..pageCount-1 leaves every dot unselected.
	 */
	public void setPageIndex(int index) {
		pageIndex = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is dots plus gaps plus padding, and each gap equals dotSize; for example, 3
		// pages of 8px dots need 3*8 + 2*8 = 40px before padding.
		int width = getPaddingLeft() + getPaddingRight()
				+ (pageCount > 0 ? pageCount * dotSize + (pageCount - 1) * dotGap : 0);
		int height = getPaddingTop() + getPaddingBottom() + dotSize;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (pageCount <= 0) {
			return;
		}
		int total = pageCount * dotSize + (pageCount - 1) * dotGap;
		int left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2;
		int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - dotSize) / 2;
		for (int i = 0; i < pageCount; i++) {
			int x = left + i * (dotSize + dotGap);
			boolean selected = i == pageIndex;
			if (indicator != null) {
				indicator.setState(selected ? STATE_SELECTED : STATE_NORMAL);
				indicator.setBounds(x, top, x + dotSize, top + dotSize);
				indicator.draw(canvas);
			} else {
				paint.setColor(selected ? Color.WHITE : 0x80FFFFFF);
				canvas.drawCircle(x + dotSize / 2f, top + dotSize / 2f, dotSize / 2f, paint);
			}
		}
	}
}
