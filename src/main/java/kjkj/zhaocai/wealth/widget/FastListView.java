/*
 * Reads the inherited VerticalList row height, divider size and divider drawable from FastListView
 * XML attributes, and lets code change the row height later.
 */
package kjkj.zhaocai.wealth.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import kjkj.zhaocai.wealth.R;

/**
 * 固定行高的列表（活动列表）：在 VerticalList 上按 FastListView 的属性设置行高和分割线，
 * 行高也可在代码里按图片比例设置。
 */
public class FastListView extends VerticalList {

	public FastListView(Context context) {
		// Reads no attributes, so the base defaults stay.
		super(context);
	}

	public FastListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FastListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FastListView);
		// Each attribute falls back to whatever the base constructor already put in the inherited
		// field.
		itemHeight = ta.getDimensionPixelSize(R.styleable.FastListView_fastItemHeight, itemHeight);
		dividerSize = ta.getDimensionPixelSize(R.styleable.FastListView_dividerHeight, dividerSize);
		if (ta.hasValue(R.styleable.FastListView_dividerDrawalbe)) {
			dividerLine = ta.getDrawable(R.styleable.FastListView_dividerDrawalbe);
		}
		ta.recycle();
	}

	/**
	 * 设置行高（像素），下次测量时按新行高重排。
	 */
	public void setItemHeight(int height) {
		// Clamped to at least one pixel, so 0 or -5 become 1; dataChanged plus requestLayout make
		// the next measure use the new height.
		itemHeight = Math.max(1, height);
		dataChanged = true;
		requestLayout();
		invalidate();
	}
}
