/*
 * Shows one StackHolder child at a time. setPosition brings the holder at the given index to
 * front, sends every other holder behind with the same duration, then records the index and
 * notifies the observer. Children that are not StackHolder are rejected.
 */
package com.android.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 
 * stack layout
 * 
 *
 */

public class StackLayout extends FrameLayout {

	StackObserver observer;
	
	/**
	 * Starting at -1 means the first setPosition call for any index in range takes effect; 800 ms
	 * is the duration used by the one-argument overload.
	 */
	int position = -1;
	int animTime = 800;
	
	public StackLayout(Context context) {
		this(context,null);
	}
	
	public StackLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public StackLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		observer = null;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if(child instanceof StackHolder){
			super.addView(child, index, params);
		}else{
			throw new RuntimeException("You Can Only Add StackHolder In StackLayout");
		}
	}

	public void setStackObserver(StackObserver observer){
		this.observer = observer;
	}
	
	public int getPosition(){
		return position;
	}
	
	public void setPosition(int position,int animTime){
		// Repeating the current position does nothing. An index with no child sends every holder
		// behind but is still stored and reported.
		if(this.position != position){
			int count = getChildCount();
			for(int i = 0;i < count;i++){
				StackHolder holder = (StackHolder)getChildAt(i);
				if(i == position){
					holder.goFront(animTime);
				}else{
					holder.goAfter(animTime);
				}
			}
			this.position = position;
			if(observer != null) observer.onDisplay(position);
		}
	}
	
	public void setPosition(int position){
		setPosition(position, animTime);
	}
	
	public interface StackObserver{
		
		public void onDisplay(int position);
	}
}
