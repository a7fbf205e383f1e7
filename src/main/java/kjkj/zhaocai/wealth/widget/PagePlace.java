/*
 * Draws a page-position indicator: the drawable from the PagePlace styled attributes is sized to
 * one page's share of the view width and shifted by a fraction that PagerView sets as it scrolls.
 * Nothing is drawn until a positive page count and a drawable are both present.
 */
package kjkj.zhaocai.wealth.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import kjkj.zhaocai.wealth.R;

public class PagePlace extends View {

	Drawable scroller;

	Rect bounds;

	int pagesize;
	float pagemove;

	public PagePlace(Context p) {
		this(p, null);
	}

	public PagePlace(Context p, AttributeSet attr) {
		this(p, attr, 0);
	}

	public PagePlace(Context p, AttributeSet attr, int defStyle) {
		super(p, attr, defStyle);
		TypedArray tp = p.obtainStyledAttributes(attr, R.styleable.PagePlace);
		scroller = tp.getDrawable(0);
		tp.recycle();
		bounds = new Rect();
	}

	void setPageSize(int v) {
		pagesize = v;
		invalidate();
	}

	void setPageMove(float v) {
		pagemove = v;
		invalidate();
	}

	@Override
	public void onDraw(Canvas cv) {
		if (pagesize > 0 && scroller != null) {
			int width = getMeasuredWidth();
			// pagemove is scrollX divided by the total width of all pages, so with a width of 300,
			// 3 pages and the pager showing page 1, the fraction is 1/3 and the thumb spans 100 to
			// 200.
			bounds.left = (int) (width * pagemove);
			bounds.right = bounds.left + width / pagesize;
			bounds.top = 0;
			bounds.bottom = getMeasuredHeight();
			scroller.setBounds(bounds);
			scroller.draw(cv);
		}
	}

}
