/*
 * Reads its item width and height, divider size, match-divider flag and divider drawable from
 * styled attributes. When no divider drawable is set, it loads the library's ui_list_divider
 * drawable. The adapter and selection overrides keep no state: the getters return null and the
 * setters ignore their argument.
 */
package com.android.library.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.android.library.R;

public class UIListView extends AdapterView<ListAdapter>{

	public UIListView(Context context) {
		this(context, null);
	}
	
	public UIListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public UIListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UIListView);
		// These are pixel sizes converted from dimension attributes, with defaults of 100 for
		// width, 50 for height and 1 for the divider; the flag at index 0 defaults to false.
		itemWidth = ta.getDimensionPixelSize(1, 100);
		itemHeight = ta.getDimensionPixelSize(2, 50);
		dividerSize = ta.getDimensionPixelSize(3, 1);
		match_divider = ta.getBoolean(0, false);
		if(ta.hasValue(4)){
			dividerLine = ta.getDrawable(4);
		}else{
			Resources resource = context.getResources();
			dividerLine = resource.getDrawable(R.drawable.ui_list_divider);
		}
		ta.recycle();
	}

	protected int itemWidth;
	protected int itemHeight;
	protected int dividerSize;
	protected boolean match_divider;
	/**
	 * Not assigned anywhere in this class, so it stays false.
	 */
	protected boolean allowOverScroll;
	protected Drawable dividerLine;

	@Override
	public ListAdapter getAdapter() {
		return null;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		
	}
	
}
